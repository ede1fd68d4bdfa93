// Stand-in for the socialauth-android library's DialogListener (a sign-in service that is not served
// here): a plain interface with the calls the app makes, written for this project.
package org.brickred.socialauth.android;

import android.os.Bundle;

/**
 * Told how a sign-in ended. onComplete carries the provider's name under the key "provider".
 */
public interface DialogListener {
    void onComplete(Bundle values);
    void onError(SocialAuthError error);
    void onCancel();
    void onBack();
}
