// Stand-in for Google Mobile Ads (AdMob) InterstitialAd: a plain dialog takes the place of the ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    /** Code for a request that could not be sent (the SDK's "invalid request"). */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Reports the result on the main thread, as the SDK does: a missing request or ad unit id
     * fails, anything else loads.
     */
    public static void load(Context context, final String adUnitId, final AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The SDK would request an ad over the network here and can report no fill; this
                // stub never fails for that reason.
                if (request == null || adUnitId == null || adUnitId.length() == 0) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request"));
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows a closable full-screen placeholder and reports the impression. */
    public void show(Activity activity) {
        new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)
                .setMessage("Ad")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        if (callback != null) {
            callback.onAdImpression();
        }
    }
}
