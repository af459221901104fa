// Stand-in for Google Mobile Ads (AdMob) FullScreenContentCallback.
package com.google.android.gms.ads;

/** Told what happens to a full-screen ad while it is shown. */
public abstract class FullScreenContentCallback {
    /**
     * The SDK class also has shown, dismissed and failed-to-show callbacks; this stub has only
     * these two.
     */
    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
