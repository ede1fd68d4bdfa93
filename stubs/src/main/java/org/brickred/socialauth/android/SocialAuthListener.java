// Stand-in for the socialauth-android library's SocialAuthListener (a sign-in service that is not
// served here): a plain interface with the calls the app makes, written for this project.
package org.brickred.socialauth.android;

/**
 * Told the result of a request sent to a provider, such as the status code of a post.
 */
public interface SocialAuthListener<T> {
    void onExecute(String provider, T t);
    void onError(SocialAuthError error);
}
