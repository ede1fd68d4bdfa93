/*
 * Contract for credential checkers, plus a shutdown hook for release.
 */
package obvirel.authentication;

public interface AuthenticationProvider {
  public void shutdown();

  public AuthenticationResponse authenticate(String user, String password);
}
