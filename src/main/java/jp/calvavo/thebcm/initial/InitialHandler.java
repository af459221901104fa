/*
 * Manages the floating start and more buttons that it inflates into a host activity's fabs frame,
 * and forwards their clicks to a Callback. init restores InitialStatus from the saved bundle or
 * the intent, inflates and binds the button layout, and, when scanning is enabled, starts and
 * binds ClearScanImageService. The more button appears only after that service connects and a scan
 * job is enqueued. actionPending blocks further clicks until onResultReturned or resetState clears
 * it. The buttons show only once setReady(true) has been called and count data is non-null, and
 * release undoes the callback registration and the binding.
 */
package jp.calvavo.thebcm.initial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.preference.SettingFragment;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CountData;
import jp.calvavo.thebcm.recg.QueuedTaskService;
import jp.calvavo.thebcm.scanner.ClearScanImageService;

import initials.InitialStatus;

public class InitialHandler implements ads.AdManager.AdVisibilityListener {

    public interface Callback {
        void onStartClicked();

        void onMoreClicked();
    }

    private AppCompatActivity activity;

    @BindView(R.id.back)
    View backView;

    @BindView(R.id.initial_start)
    View startButton;

    @BindView(R.id.more)
    View moreButton;

    @BindView(R.id.ad_margin)
    View adMarginView;

    @BindView(R.id.fabs)
    LinearLayout fabsLayout;

    /**
     * Set by updateFabsSide: -1 when the buttons sit on the left, 1 when they sit on the right.
     */
    private int direction;

    @BindDimen(R.dimen.dp)
    float dp;

    private Handler handler = new Handler();
    private Callback callback;
    /**
     * init replaces this with the saved or intent value and falls back to a new instance if that
     * value is null.
     */
    private InitialStatus initialStatus = new InitialStatus();

    private View fabsView;
    /**
     * Records that the fade-in has already run, so repeated updateFabs calls do not restart it.
     */
    private boolean fabsShown = false;
    private boolean ready = false;

    private CountData countData = null;
    private ObjectAnimator animator;

    /**
     * Set by either button and cleared by onResultReturned or resetState; while it is set, the
     * backdrop is clickable.
     */
    private boolean actionPending = false;

    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Start also hides the button row; onResultReturned shows it again unless the result is OK and
     * activated.
     */
    private void onStartClicked() {
        if (!actionPending) {
            actionPending = true;
            backView.setClickable(true);
            fabsLayout.setVisibility(View.GONE);
            callback.onStartClicked();
        }
    }

    private void onMoreClicked() {
        if (!actionPending) {
            actionPending = true;
            backView.setClickable(true);
            callback.onMoreClicked();
        }
    }

    /**
     * Both conditions must hold: setReady(true) while countData is still null keeps the view gone,
     * and a later setCountData call then fades it in.
     */
    private void updateFabs() {
        if (!ready || countData == null) {
            fabsView.setVisibility(View.GONE);
            fabsShown = false;
            return;
        }

        if (!fabsShown) {
            fabsView.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setDuration(200);
            fabsView.startAnimation(alpha);
            fabsShown = true;
        }
    }

    public CountData getCountData() {
        return countData;
    }

    public InitialStatus getInitialStatus() {
        return initialStatus;
    }

    public void init(AppCompatActivity activity, Bundle savedInstanceState, boolean scanningEnabled, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        if (savedInstanceState != null) {
            this.initialStatus = savedInstanceState.getParcelable("initialStatus");
        } else if (activity.getIntent() != null) {
            this.initialStatus = activity.getIntent().getParcelableExtra("initialStatus");
        }

        countData = activity.getIntent().getParcelableExtra("countData");

        if (initialStatus == null) {
            initialStatus = new InitialStatus();
        }

        fabsView = activity.getLayoutInflater().inflate(R.layout.home_fabs, null);
        FrameLayout fabsFrame = ((FrameLayout) activity.findViewById(R.id.fabs_frame));
        fabsFrame.addView(fabsView);

        fabsView.setVisibility(View.GONE);

        // Binding targets the inflated fabsView, so every bound view has to exist in the home_fabs
        // layout.
        ButterKnife.bind(this, fabsView);

        // Without scanning, no service is started or bound, so bound stays false and release skips
        // the unbind.
        if (!scanningEnabled) {
            moreButton.setVisibility(View.GONE);
            adMarginView.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);

            Intent intent = new Intent(activity, ClearScanImageService.class);
            activity.startService(intent);

            // With flags 0 the binding does not create the service, so it depends on the
            // startService call just before; bound tells release whether to unbind.
            bound = activity.bindService(intent, serviceConnection, 0);
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });
    }

    /**
     * Unregisters only after the connection has delivered the service; unbinds whenever it bound.
     */
    public void release() {
        handler.removeCallbacks(idleRunnable);
        if (scanService != null) {
            scanService.unregisterCallback(scanId);
        }
        if (bound) {
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * Uses the same rule as the card in InitialActivity: only the exact value "left" puts the
     * buttons on the left, and any other value puts them on the right.
     */
    public void updateFabsSide() {
        int gravity = Gravity.LEFT;
        String position = SettingFragment.getGuidePosition(activity);
        if (!"left".equals(position)) {
            gravity = Gravity.RIGHT;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabsLayout.getLayoutParams();
        layoutParams.gravity = gravity;
        fabsLayout.requestLayout();

        if (gravity == Gravity.LEFT) {
            direction = -1;
        } else {
            direction = 1;
        }
    }

    /**
     * The button row comes back on any non-OK result or when the action was not activated; in
     * every case the backdrop stops taking taps and clicks are allowed again.
     */
    public void onResultReturned(int resultCode, boolean activated) {
        if (resultCode != Activity.RESULT_OK || !activated) {
            fabsLayout.setVisibility(View.VISIBLE);
        }
        backView.setClickable(false);

        actionPending = false;
    }

    public void showFabs() {
        fabsLayout.setVisibility(View.VISIBLE);
    }

    public void resetState() {
        actionPending = false;
        backView.setClickable(false);
    }

    public void saveState(Bundle outState) {
        outState.putParcelable("initialStatus", initialStatus);
    }

    private ClearScanImageService scanService = null;
    private boolean bound = false;
    private String scanId = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The id returned by registration is kept so release can unregister this callback.
            scanService = ((ClearScanImageService.LocalBinder) service).getService();
            scanId = scanService.registerCallback(scanCallback);

            // The more button becomes visible only here, once the service is connected.
            moreButton.setVisibility(View.VISIBLE);

            scanService.enqueue(scanId, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private QueuedTaskService.ResultCallback<Void> scanCallback = new QueuedTaskService.ResultCallback<Void>() {
        @Override
        public void onSuccess(Void ignored) {

        }

        @Override
        public void onError(Exception e) {

        }
    };

    @Override
    public void setAdsEnabled(boolean enabled) {
        adMarginView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Any running animation is cancelled first so the two cannot fight. Search lifts the row 48
     * units over 300 ms; the other case animates from -48 back to 0 over 200 ms, whatever the
     * current offset.
     */
    public void animateFabs(boolean search) {
        if (search) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(fabsLayout, View.TRANSLATION_Y, 0, -48*dp);
            animator.setDuration(300);
        } else {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(fabsLayout, View.TRANSLATION_Y, -48*dp, 0);
            animator.setDuration(200);
        }
        animator.start();
    }

    public void setFabsAlpha(float alpha) {
        // Guards calls that arrive before init has inflated the view.
        if (fabsView != null) {
            fabsView.setAlpha(alpha);
        }
    }

    public void setCountData(CountData countData) {
        this.countData = countData;
        updateFabs();
    }

    public void setInitialStatus(InitialStatus initialStatus) {
        this.initialStatus = initialStatus;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        updateFabs();
    }

}
