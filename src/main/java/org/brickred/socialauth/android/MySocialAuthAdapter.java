package org.brickred.socialauth.android;

/**
 * The app's own social adapter, created by AppUtil.createSocialAuth with the listener told of each
 * sign-in.
 */
public class MySocialAuthAdapter extends SocialAuthAdapter {

    public MySocialAuthAdapter(DialogListener listener) {
        super(listener);
    }
}
