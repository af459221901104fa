// Stand-in for Google Mobile Ads (AdMob) AdView: a placeholder view that marks the banner area.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows a grey "Ad" box where the banner would be; loadAd fills in the label. */
public class AdView extends FrameLayout {
    private final TextView label;
    private AdRequest request;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        label = new TextView(context);
        label.setTextColor(Color.rgb(0x42, 0x42, 0x42));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the Google Mobile Ads AdView, which requests a banner over the network, loadAd here
     * only stores the request and shows a fixed label.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        this.request = request;
        label.setText("Ad");
    }

    public boolean isLoaded() {
        return request != null && !destroyed;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        destroyed = true;
        request = null;
        label.setText("");
    }
}
