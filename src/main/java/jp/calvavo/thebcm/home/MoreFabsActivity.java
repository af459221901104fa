/*
 * Overlay screen with camera, scanner and language controls that slide in from one bottom corner
 * and animate away before the activity finishes. Tapping camera or scanner sets an OK result whose
 * "function" extra names the choice, then fades the controls and plays a ripple. Back or a tap on
 * the backdrop only slides the controls out and sets no result. The corner comes from the
 * guide-position setting and fixes the shared direction field that both the entry and exit
 * animations use. onResume rechecks the scanner connection, and the ad manager calls setAdsEnabled
 * to move the controls above an ad.
 */
package jp.calvavo.thebcm.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import scanner.ScannerCapabilities;

import ads.AdManager;

import app.common.Utils;
import app.db.AppPreferences;
import app.preference.SettingFragment;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.UserStatus;

public class MoreFabsActivity extends AppCompatActivity implements AdManager.AdVisibilityListener {

    @BindView(R.id.back)
    View backView;
    @BindView(R.id.camera)
    View cameraButton;
    @BindView(R.id.scanner)
    View scannerButton;
    @BindView(R.id.scanner_maker_card)
    View scannerMakerCard;
    @BindView(R.id.scanner_maker)
    TextView scannerMaker;
    @BindView(R.id.language_frame)
    FrameLayout languageFrame;
    @BindView(R.id.language)
    RadioGroup languageView;
    @BindView(R.id.ripple)
    RippleView rippleView;

    /**
     * Display density scales the 200-unit slide distance: at density 2, the controls travel 400
     * px.
     */
    private float density;
    /**
     * Set when the exit starts and never cleared, because the activity finishes; it stops a second
     * tap or back press from starting another exit.
     */
    private boolean animating = false;
    /**
     * Holds -1 for the left corner and 1 for the right, so the horizontal offset points toward the
     * edge the controls sit against. It is 0 until onCreate sets it.
     */
    private int direction = 0;
    /**
     * Used to delay finish until the exit animations have played.
     */
    private Handler handler = new Handler();
    private AdManager adLoader = new AdManager();
    private AppPreferences settings;
    private ScannerCapabilities scannerDetector = new ScannerCapabilities();


    /**
     * view is the tapped button and is only read when clicked is true; the back and backdrop paths
     * pass null.
     */
    private void animateOut(boolean clicked, View view) {

        if (animating) {
            return;
        }

        animating = true;

        // animate back
        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(200);
        // fillAfter keeps the faded end state on screen until finish; without it the backdrop
        // would snap back to full opacity.
        alpha.setFillAfter(true);
        backView.startAnimation(alpha);

        if (clicked) {
            // fade out
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(200);
            fadeOut.setFillAfter(true);
            // One Animation instance is shared by every view that fades.
            view.startAnimation(fadeOut);
            languageFrame.startAnimation(fadeOut);
            // The tapped view was already given the fade above, so it is not restarted here.
            if (cameraButton != view) {
                cameraButton.startAnimation(fadeOut);
            }
            if (scannerButton != view) {
                scannerButton.startAnimation(fadeOut);
            }

            // ripple animation
            PointF center = new PointF(view.getLeft() + view.getWidth()/2, view.getTop() + view.getHeight()/2);
            rippleView.setCenter(center);
            rippleView.startRipple();
        }
        else {
            // slide out
            Animation slideLanguage = new TranslateAnimation(0, direction * density * 200, 0, 0);
            slideLanguage.setDuration(150);
            slideLanguage.setFillAfter(true);
            languageFrame.startAnimation(slideLanguage);

            Animation slideCamera = new TranslateAnimation(0, direction * density * 200, 0, 0);
            // Staggered starts: the language frame starts at 0 ms, the scanner at 50 ms and the
            // camera at 100 ms. The camera finishes at 100 + 150 = 250 ms, which matches the
            // finish delay below.
            slideCamera.setStartOffset(100);
            slideCamera.setDuration(150);
            slideCamera.setFillAfter(true);
            cameraButton.startAnimation(slideCamera);

            Animation slideScanner = new TranslateAnimation(0, direction * density * 200, 0, 0);
            slideScanner.setStartOffset(50);
            slideScanner.setDuration(150);
            slideScanner.setFillAfter(true);

            // The scanner and its maker card only slide when onResume has made them visible.
            if (scannerButton.getVisibility() == View.VISIBLE) {
                scannerButton.startAnimation(slideScanner);
                scannerMakerCard.startAnimation(slideScanner);
            }
        }

        // Waits 250 ms, the end of the longest slide, before closing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            finish();
        }}, 250);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window transition, because the screen plays its own exit animations.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back uses the slide-out path without setting a result, so the caller gets the default
        // RESULT_CANCELED.
        animateOut(false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_fabs);
        ButterKnife.bind(this);

        density = getResources().getDisplayMetrics().density;
        settings = new AppPreferences(this);
        // Must be initialized before onResume asks it whether a scanner is connected.
        this.scannerDetector.initialize(this);

        UserStatus userStatus = getIntent().getParcelableExtra("userStatus");
        // Registers this activity as the listener, so the ad manager can call setAdsEnabled to
        // reposition the controls.
        adLoader.init(this, false, this);
        adLoader.updateAdVisibility(userStatus);

        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();
        FrameLayout.LayoutParams slp = (FrameLayout.LayoutParams) scannerButton.getLayoutParams();
        FrameLayout.LayoutParams dlp = (FrameLayout.LayoutParams) scannerMakerCard.getLayoutParams();
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) languageFrame.getLayoutParams();
        // Only the value "left" selects the bottom-left corner; any other value, including null,
        // selects bottom-right.
        if ("left".equals(SettingFragment.getGuidePosition(this))) {
            // bottom left
            rlp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            slp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            dlp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            llp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            direction = -1;
        } else {
            // bottom right
            rlp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            slp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            dlp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            // Moves the maker card's side margin from left to right, so it keeps the same distance
            // from the edge it now sits against. requestLayout applies the change.
            dlp.rightMargin = dlp.leftMargin;
            dlp.leftMargin = 0;
            scannerMakerCard.requestLayout();
            llp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            direction = 1;
        }
        // animate back
        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(250);
        backView.startAnimation(alpha);

        // animate fabs
        Animation slideLanguage = new TranslateAnimation(direction * density * 200, 0, 0, 0);
        slideLanguage.setDuration(150);
        languageFrame.startAnimation(slideLanguage);

        Animation slideCamera = new TranslateAnimation(direction * density * 200, 0, 0, 0);
        slideCamera.setStartOffset(100);
        slideCamera.setDuration(150);
        cameraButton.startAnimation(slideCamera);

        Animation slideScanner = new TranslateAnimation(direction * density * 200, 0, 0, 0);
        slideScanner.setStartOffset(50);
        slideScanner.setDuration(150);
        scannerButton.startAnimation(slideScanner);
        scannerMakerCard.startAnimation(slideScanner);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(false, null);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ret = new Intent();
                ret.putExtra("function", "camera");
                setResult(Activity.RESULT_OK, ret);
                animateOut(true, cameraButton);
            }
        });

        // Only beta builds get the long press, which returns "dummyCamera" instead of "camera".
        if (Utils.isBetaVersion(this)) {
            cameraButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent ret = new Intent();
                    ret.putExtra("function", "dummyCamera");
                    setResult(Activity.RESULT_OK, ret);
                    animateOut(true, cameraButton);
                    // Returning true consumes the long press, so the normal click handler does not
                    // also fire.
                    return true;
                }
            });
        }

        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ret = new Intent();
                ret.putExtra("function", "scanner");
                setResult(Activity.RESULT_OK, ret);
                animateOut(true, scannerButton);
            }
        });

        // Set language.
        if ("japanese".equals(settings.getLanguage())) {
            languageView.check(R.id.language_japanese);
        }
        else {  // "english".
            languageView.check(R.id.language_english);
        }
        // The listener is attached after the initial check, so setting the starting state does not
        // write the preference back.
        languageView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.language_japanese) {
                    settings.setLanguage("japanese");
                }
                else {  // R.id.language_english.
                    settings.setLanguage("english");
                }
            }
        });
    }

    /**
     * Runs each time the screen comes to the front, so a scanner connected or removed meanwhile is
     * reflected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Verify scanner connectivity.
        if (!scannerDetector.isConnected()) {
            // A disconnected scanner overwrites the stored scanner choice with "no", not just the
            // button state.
            settings.setScanner("no");
        }
        String scanner = settings.getScanner();
        // One visibility value is applied to both the scanner button and its maker card, so the
        // two always appear together.
        int visibility;
        if ("no".equals(scanner)) {
            // If no scanner is set, hide scanner button.
            visibility = View.GONE;
            scannerButton.setVisibility(View.GONE);
        }
        else {
            // Display scanner button.
            visibility = View.VISIBLE;
            scannerButton.setVisibility(View.VISIBLE);
        }
        scannerMakerCard.setVisibility(visibility);
        // Maps the stored maker to its label; an unrecognised value shows the dummy label.
        if (!"no".equals(scanner)) {
            if ("epson".equals(scanner)) {
                scannerMaker.setText(R.string.epson);
            }
            else if ("canon".equals(scanner)) {
                scannerMaker.setText(R.string.canon);
            }
            else if ("pfu".equals(scanner)) {
                scannerMaker.setText(R.string.pfu);
            }
            else if ("brother".equals(scanner)) {
                scannerMaker.setText(R.string.brother);
            }
            else {
                scannerMaker.setText(R.string.dummy);
            }
        }
    }

    // Moves the buttons so they do not overlap the ad.
    @Override
    public void setAdsEnabled(boolean enabled) {
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) languageFrame.getLayoutParams();
        FrameLayout.LayoutParams slp = (FrameLayout.LayoutParams) scannerButton.getLayoutParams();
        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();
        FrameLayout.LayoutParams dlp = (FrameLayout.LayoutParams) scannerMakerCard.getLayoutParams();
        // Each of the four controls gets either its ad-present or its plain bottom-margin
        // dimension. Changing the params in place does not lay the views out again, hence the
        // requestLayout calls below.
        if (enabled) {
            llp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_language_margin_bottom_ad);
            slp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_scanner_margin_bottom_ad);
            rlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_camera_margin_bottom_ad);
            dlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_maker_margin_bottom_ad);
        } else {
            llp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_language_margin_bottom);
            slp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_scanner_margin_bottom);
            rlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_camera_margin_bottom);
            dlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.more_fab_maker_margin_bottom);
        }
        languageFrame.requestLayout();
        scannerButton.requestLayout();
        cameraButton.requestLayout();
        scannerMakerCard.requestLayout();
    }
}
