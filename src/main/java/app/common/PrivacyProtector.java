/*
 * Finishes activities after the app has spent too long in the background, using three keys in a
 * private preferences file: bgTime, jumpHome and notFound. onPause stamps bgTime, and onResume
 * either acts on a pending flag or compares the elapsed time with the timeout. attach must run
 * before the other methods, since they use the activity and preferences it sets.
 */
package app.common;

import android.app.Activity;
import android.content.SharedPreferences;

public class PrivacyProtector implements LifecycleProtector {
    private Activity activity;
    private SharedPreferences preferences;
    private ProtectorCallback callback = null;

    public PrivacyProtector() {
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
     */
    private long getTimeoutMillis() {
        return 30 * 60 * 1000;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("privacyProtector.xml", 0);
    }

    @Override
    public void attachCallback(Activity activity, ProtectorCallback callback) {
        attach(activity);
        this.callback = callback;
    }

    @Override
    public void clearBackgroundTime() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("bgTime");
        edit.commit();
    }

    @Override
    public void handleNotFound() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("notFound", true);
        edit.commit();
        activity.finish();
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor edit = preferences.edit();
        long now = System.currentTimeMillis();
        edit.putLong("bgTime", now);
        edit.commit();
    }

    @Override
    public void onResume() {
        boolean jumpToHome = preferences.getBoolean("jumpHome", false);
        boolean notFound = preferences.getBoolean("notFound", false);
        SharedPreferences.Editor edit;
        // Without a callback the activity finishes and returns before the flags are cleared, so
        // each resumed activity that has no callback also finishes. This continues until one with
        // a callback receives true for jumpHome or false for notFound and the flags are reset.
        if (jumpToHome || notFound) {
            if (callback != null) {
                if (jumpToHome || notFound) {
                    callback.onPrivacyResult(jumpToHome);
                }
            } else {
                activity.finish();
                return;
            }
            edit = preferences.edit();
            edit.putBoolean("jumpHome", false);
            edit.putBoolean("notFound", false);
        } else {
            long now = System.currentTimeMillis();
            // A missing bgTime defaults to now, which gives an elapsed time of 0 and no timeout.
            long bgTime = preferences.getLong("bgTime", System.currentTimeMillis());
            edit = preferences.edit();
            if (now - bgTime > getTimeoutMillis()) {
                if (callback != null) {
                    callback.onPrivacyResult(true);
                } else {
                    edit.putBoolean("jumpHome", true);
                    activity.finish();
                }
            }
            edit.remove("bgTime");
        }
        edit.commit();
    }
}
