/*
 * Lets activities report pause and resume so an implementation can judge time in the background
 * and report the outcome through ProtectorCallback.
 */
package app.common;

import android.app.Activity;

public interface LifecycleProtector {
    void attach(Activity activity);

    void attachCallback(Activity activity, ProtectorCallback callback);

    void clearBackgroundTime();

    void onPause();

    void onResume();

    void handleNotFound();

    interface ProtectorCallback {
        void onPrivacyResult(boolean timedOut);
    }
}
