/*
 * Describes one social-network request: which provider to sign in with, what to do after sign-in,
 * the text to post and how much feedback to show. The constructor maps the provider name to a
 * SocialAuthAdapter provider and rejects unknown names. The static factories fix the flags for
 * four typical cases. errorShownCount and errorVisibleCount together cap how many errors
 * incErrorShowCheck lets through.
 */
package com.evdenia.dailybadge;

import java.util.logging.Logger;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class SocialCmd {
    private static final Logger logger = Logger.getLogger (SocialCmd.class.getName ());

    public static final String PROVIDER_NONE = "None";
    public static final String PROVIDER_FACEBOOK = "Facebook";
    public static final String PROVIDER_TWITTER = "Twitter";

    public String providerName = PROVIDER_NONE;
    public SocialAuthAdapter.Provider provider;
    public PostAuthAction postAuthAction = PostAuthAction.NONE;
    public String msg = "";
    public String desc = "";

    public boolean showAuthOk = false;      // for socials that are automatic
    public boolean showSendOk = false;      // for socials that require user input (initial message & post ok)
    public int errorVisibleCount = 0;       // number of errors that may be shown
    public int errorShownCount = 0;         // number of errors seen so far

    // generic constructor
    public SocialCmd (String providerName, PostAuthAction postAuthAction, String msg, String desc, boolean showAuthOk, boolean showSendOk, int errorVisibleCount) {
        super();
        this.providerName = providerName;
        this.postAuthAction = postAuthAction;
        this.msg = msg;
        this.desc = desc;
        this.showAuthOk = showAuthOk;
        this.showSendOk = showSendOk;
        this.errorVisibleCount = errorVisibleCount;

        // Names must match the constants exactly, since equals is case-sensitive; None leaves
        // provider null and any other name throws.
        if (providerName.equals(PROVIDER_NONE))
            provider = null;
        else if (providerName.equals(PROVIDER_FACEBOOK))
            provider = SocialAuthAdapter.Provider.FACEBOOK;
        else if (providerName.equals(PROVIDER_TWITTER))
            provider = SocialAuthAdapter.Provider.TWITTER;
        else
            throw new RuntimeException("Unsupported sharing provider " + providerName);
    }

    public static SocialCmd authOnlyCmd (String providerName) {
        // Sign-in only: shows the auth success and allows one error.
        return new SocialCmd(providerName, PostAuthAction.NONE, "", "", true, false, 1);
    }

    public static SocialCmd sendStatusCmd (String providerName, String msg, String desc) {
        // Posts msg and desc after sign-in, with no confirmations and no errors shown.
        return new SocialCmd(providerName, PostAuthAction.SEND_STATUS, msg, desc, false, false, 0);
    }

    public static SocialCmd shareInputCmd (String providerName, String initialMsg) {
        // Starts from initialMsg for user input, shows the send confirmation and allows up to two
        // errors.
        return new SocialCmd(providerName, PostAuthAction.SHARE_INPUT, initialMsg, "", false, true, 2);
    }

    // dummy command: no post action, uses the email provider
    public static SocialCmd authDummyCmd () {
        SocialCmd cmd = new SocialCmd(SocialCmd.PROVIDER_NONE, PostAuthAction.NONE, "", "", false, false, 0);
        // providerName stays None while provider is set to EMAIL after construction, because the
        // constructor leaves it null for None.
        cmd.provider = SocialAuthAdapter.Provider.EMAIL;
        return cmd;
    }

    /**
     * Counts every call and compares the count from before the increment; with errorVisibleCount 2
     * the calls return true, true, then false from then on.
     */
    public boolean incErrorShowCheck () {
        return errorShownCount++ < errorVisibleCount;
    }

    enum PostAuthAction {
        NONE,
        SEND_STATUS,
        SHARE_INPUT;
    }
}
