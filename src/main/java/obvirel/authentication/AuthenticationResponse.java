package obvirel.authentication;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * More detailed authenticate response.
 * <p>
 * Error codes:<br/>
 * InvalidAccount - Account does not exists<br/>
 * InvalidPassword - Incorrect password<br/>
 * SuspendedAccount - Account is suspended<br/>
 * InternalFailure - Internal system error
 * <p>
 * The status field decides the authentication success or failure.
 *
 */

public class AuthenticationResponse implements Serializable
{
  /**
   * Keep unchanged when adding fields, or previously serialized responses stop deserializing.
   */
  private static final long serialVersionUID = 4345160746384179271L;

  private static final Logger logger = Logger.getLogger(AuthenticationResponse.class.getName());

  public static final String ERROR_INVALID_ACCOUNT = "InvalidAccount";
  public static final String ERROR_INVALID_PASSWORD = "InvalidPassword";
  public static final String ERROR_SUSPENDED_ACCOUNT = "SuspendedAccount";
  public static final String ERROR_INTERNAL_FAILURE = "InternalFailure";

  private boolean status;
  private String error = "";
  private String user = "";
  private long userId = 0;

  public AuthenticationResponse() { }

  /**
   * Success: error stays "" and userId is the given id.
   */
  public AuthenticationResponse(String user, long userId)
  {
	  this.status = true;
	  this.user = user;
	  this.userId = userId;
  }

  /**
   * Failure: userId stays 0. The error is normally an ERROR_ code, but DbAuthenticationProvider
   * also passes exception text here.
   */
  public AuthenticationResponse(String user, String error)
  {
	  this.status = false;
	  this.user = user;
	  this.error = error;
  }

  /**
   * Overwrites every field of this with other's. Other must be non-null.
   */
  public void copy(AuthenticationResponse other)
  {
    this.status = other.status;
    this.error = other.error;
    this.user = other.user;
    this.userId = other.userId;
  }

  public void setStatus(boolean status)
  {
    this.status = status;
  }
  public boolean getStatus()
  {
    return status;
  }

  public void setError(String error)
  {
    this.error = error;
  }
  public String getError()
  {
    return error;
  }

  public void setUser(String user)
  {
    this.user = user;
  }
  public String getUser()
  {
    return user;
  }

  public void setUserId(long userId)
  {
    this.userId = userId;
  }
  public long getUserId()
  {
    return userId;
  }

  /**
   * Text fields are escaped, while status and userid are primitives and need none. A user "a<b" is
   * written as "a&lt;b".
   */
  public String toXml()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<authentication>\n");
    sb.append("    <response>\n");
    sb.append("        <status>").append(getStatus()).append("</status>\n");
    sb.append("        <error>").append(escapeXml(getError())).append("</error>\n");
    sb.append("        <user>").append(escapeXml(getUser())).append("</user>\n");
    sb.append("        <userid>").append(getUserId()).append("</userid>\n");
    sb.append("    </response>\n");
    sb.append("</authentication>\n");
    return sb.toString();
  }

  // Escape XML special characters in element text
  private static String escapeXml(String s)
  {
    // Matches what an unescaped append of null would write.
    if (s == null)
      return "null";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Each character is handled once, so input "&lt;" becomes "&amp;lt;" and is never
      // double-decoded.
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public boolean fromXml(String xml)
  {
    return xml != null && xml.trim().indexOf("<") == 0;
  }


  public String toString()
  {
    return "AuthenticationResponse:[status=" + status + ", "
           + "error=" + error + ", "
           + "user=" + user + ", "
           + "userid=" + userId + "]";
  }

}
