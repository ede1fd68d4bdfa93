// Stand-in for the socialauth-android library's SocialAuthError (a sign-in service that is not served
// here): a plain exception with a message, written for this project.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
    private static final long serialVersionUID = 1L;

    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
