/*
 * Shows a banner and an interstitial ad for one activity, and hides the banner when the user's
 * status passes a threshold. init must run first: it finds the banner view, starts loading both
 * ads and stores the listener that updateAdVisibility calls. updateAdVisibility sets
 * bannerVisible, which also gates showInterstitial. showInterstitial uses a persisted
 * InterstitialCounter to show the interstitial only on some calls. The activity's pause, resume
 * and destroy events reach the banner through the matching methods.
 */
package ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.UserStatus;

public class AdManager {
    private static final String TAG = "a";

    /**
     * Stays null when the activity layout has no view with the ad id; every banner call checks for
     * that.
     */
    private com.google.android.gms.ads.AdView bannerView = null;

    private InterstitialAd interstitialAd = null;

    /**
     * True only between a successful load and the next show; a show clears it until the reload
     * reports back.
     */
    private boolean interstitialLoaded = false;

    /**
     * Set only by updateAdVisibility and false until then, so showInterstitial does nothing before
     * the first status update.
     */
    private boolean bannerVisible = false;

    private AdVisibilityListener listener;

    private InterstitialCounter interstitialCounter;

    /**
     * Kept so the reload after each show reports to the same callback that init created.
     */
    private InterstitialAdLoadCallback interstitialLoadCallback;

    public static interface AdVisibilityListener {
        void setAdsEnabled(boolean enable);
    }

    /**
     * Reloads the banner only when request code 2001 comes back with RESULT_OK; any other result
     * is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 &&
              resultCode == Activity.RESULT_OK) {
            if (bannerView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerView.loadAd(adRequest);
            }
            if (interstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
            }
        }
    }

    public void init(Activity activity, boolean load_interstitial, AdVisibilityListener listener) {

        // With interval 10 the interstitial is due on every tenth counted call.
        interstitialCounter = new InterstitialCounter(activity, 10);

        AdRequest adRequest;
        bannerView = (com.google.android.gms.ads.AdView) activity.findViewById(R.id.ad);
        if (bannerView != null) {
            // Stays hidden while it loads, until updateAdVisibility decides whether to show it.
            bannerView.setVisibility(View.GONE);
            adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // When false, interstitialAd stays null and showInterstitial never shows anything.
        if (load_interstitial) {
            InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    interstitialLoadCallback = new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i(TAG, "onAdLoaded");
                            interstitialLoaded = true;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            Log.d(TAG, "Ad was clicked.");
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            Log.d(TAG, "Ad recorded an impression.");
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            // After a failure the ad stays unloaded; the only other load starts
                            // after a successful show.
                            interstitialAd = null;
                            interstitialLoaded = false;
                        }
                    });
        }


        this.listener = listener;
    }

    public void onDestroy() {
        if (bannerView != null) bannerView.destroy();
    }

    public void onPause() {
        if (bannerView != null) bannerView.pause();
    }

    public void onResume() {
        if (bannerView != null) bannerView.resume();
    }

    /**
     * A max_count of 1000 or more hides the banner and reports false to the listener; anything
     * lower shows it and reports true. The listener is set by init, so init must run first.
     */
    public void updateAdVisibility(UserStatus status) {
        if ( status.getMax_count() >= 1000) {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            bannerVisible = false;
            listener.setAdsEnabled(bannerVisible);
        } else {
            if (bannerView != null) {
                bannerView.setVisibility(View.VISIBLE);
            }
            bannerVisible = true;
            listener.setAdsEnabled(bannerVisible);
        }
    }

    /**
     * With interval 10 the stored count runs 0, 1, 2 and so on, and shouldShow first holds at 10.
     * The ad therefore shows on the eleventh counted call and on every tenth one after that,
     * provided it is loaded.
     */
    public void showInterstitial(Activity activity) {
        if ( bannerVisible ) {
            if (interstitialCounter.shouldShow()) {
                // Without a loaded ad the counter is left as it is, so the next call tries again.
                if (interstitialAd == null || !interstitialLoaded) return;
                interstitialAd.show(activity);
                // A shown ad is used up: the next one is loaded for the next show.
                interstitialLoaded = false;
                InterstitialAd.load(activity, interstitialAd.getAdUnitId(), new AdRequest.Builder().build(),
                        interstitialLoadCallback);
            }
            // Runs whether or not an ad was due, so every call while the banner is visible
            // advances the count.
            interstitialCounter.increment();
        }
    }

}
