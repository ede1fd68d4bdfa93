// Stand-in for the socialauth-android library's SocialAuthAdapter (a sign-in service that is not
// served here), written for this project with only the calls the app makes. It signs in at once
// without a network, keeps what is posted in memory (posted) and answers each post with status 200.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brickred.socialauth.Profile;

public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK, TWITTER, EMAIL
    }

    /** Every text posted through any adapter, oldest first. */
    public static final List<String> posted = new ArrayList<String>();

    private final DialogListener dialogListener;
    private final Set<String> signedIn = new HashSet<String>();
    private Provider currentProvider;

    public SocialAuthAdapter(DialogListener listener) {
        this.dialogListener = listener;
    }

    /** Signs in to the provider and answers the listener with its name under "provider". */
    public void authorize(Context ctx, Provider provider) {
        currentProvider = provider;
        signedIn.add(provider.toString());
        Bundle values = new Bundle();
        values.putString("provider", provider.toString());
        dialogListener.onComplete(values);
    }

    /** Forgets the provider; false when it was not signed in. */
    public boolean signOut(Context ctx, String providerName) {
        if (currentProvider != null && currentProvider.toString().equals(providerName)) {
            currentProvider = null;
        }
        return signedIn.remove(providerName);
    }

    public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
        post(message, listener);
    }

    public void updateStory(String message, String name, String caption, String description,
                            String link, String pictureLink, SocialAuthListener<Integer> listener) {
        post((message + " " + description).trim(), listener);
    }

    /** The signed-in user's profile, null when no provider is signed in. */
    public Profile getUserProfile() {
        if (currentProvider == null) return null;
        Profile profile = new Profile();
        profile.setProviderId(currentProvider.toString());
        profile.setFullName(System.getProperty("user.name"));
        return profile;
    }

    private void post(String text, SocialAuthListener<Integer> listener) {
        if (currentProvider == null) {
            listener.onError(new SocialAuthError("No provider signed in", null));
            return;
        }
        posted.add(text);
        listener.onExecute(currentProvider.toString(), 200);
    }
}
