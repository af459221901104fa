/*
 * Implements every LifecycleProtector method with an empty body, so nothing is stored and no
 * callback passed in is ever invoked.
 */
package app.common;

import android.app.Activity;

public class NoOpProtector implements LifecycleProtector {
    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void attachCallback(Activity activity, ProtectorCallback callback) {
    }

    @Override
    public void clearBackgroundTime() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void handleNotFound() {
    }
}
