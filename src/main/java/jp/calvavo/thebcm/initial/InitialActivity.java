/*
 * Shows a bottom card for picking a name initial and a company initial on two pager tabs, then
 * returns the choice to the calling screen. Count data and InitialStatus arrive as parcelables
 * from the intent, or from the saved bundle after recreation, and onSaveInstanceState writes them
 * back under the same keys. The InitialView methods expose that state and refresh, which updates
 * the badges and the search button. Search copies each tab's selected row into InitialStatus and
 * closes with RESULT_OK; back press and a tap on the backdrop close with RESULT_CANCELED. Both
 * results carry the status, and the screen finishes after a short slide-and-fade animation.
 */
package jp.calvavo.thebcm.initial;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import ads.AdManager;

import app.common.Utils;
import app.preference.SettingFragment;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CountData;
import jp.calvavo.thebcm.data.UserStatus;

import initials.InitialPagerAdapter;
import initials.InitialStatus;
import initials.InitialView;

public class InitialActivity extends AppCompatActivity implements InitialView, AdManager.AdVisibilityListener {

    private static final String tag = InitialActivity.class.getSimpleName();

    /**
     * Loaded in onCreate and only passed on here, through getCountData and the saved instance
     * state.
     */
    private CountData countData = null;
    /**
     * Changed in place by search and by page changes; this same object is put into the result
     * intent and saved across recreation.
     */
    private InitialStatus initialStatus = null;

    @BindView(R.id.back)
    View backView;

    @BindView(R.id.initial_view_pager)
    ViewPager viewPager;

    @BindView(R.id.initial_search)
    View searchButton;

    @BindView(R.id.name_badge)
    ViewGroup nameBadge;
    @BindView(R.id.company_badge)
    ViewGroup companyBadge;

    @BindView(R.id.name_badge_text)
    TextView nameBadgeText;
    @BindView(R.id.company_badge_text)
    TextView companyBadgeText;

    @BindView(R.id.initial_card)
    View cardView;

    /**
     * A resource dimension in pixels that the slide animations use as their unit, so 500*dp scales
     * 500 of these units to the screen density.
     */
    @BindDimen(R.dimen.dp)
    float dp;

    @BindView(R.id.ad_margin)
    View marginView;

    private InitialPagerAdapter pagerAdapter;
    private UserStatus userStatus;

    /**
     * Set by the first animateClose call so repeated taps or back presses cannot start a second
     * close animation or replace the result already set.
     */
    private boolean finishing = false;

    private AdManager adManager = new AdManager();

    /**
     * The result is set before any animation starts, so it is in place when onAnimationEnd calls
     * finish. Both branches attach the same status extra and differ only in the result code.
     */
    private void animateClose(boolean success) {
        if (finishing) {
            return;
        }

        finishing = true;

        if (success) {
            Intent intent = new Intent();
            intent.putExtra("initialStatus", initialStatus);
            setResult(RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("initialStatus", initialStatus);
            setResult(RESULT_CANCELED, intent);
        }

        AlphaAnimation backAnimation = new AlphaAnimation(1f, 0);
        backAnimation.setDuration(200);
        // Fill-after keeps the backdrop faded out until finish, instead of snapping back to full
        // opacity when the animation ends.
        backAnimation.setFillAfter(true);
        backView.startAnimation(backAnimation);

        if (success) {
            // On success the card rises 64 units while it fades out; on cancel it drops 500 units,
            // which mirrors the 500-unit slide-in set up in onCreate.
            TranslateAnimation positionAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -64*dp);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(positionAnimation);
            animation.addAnimation(alphaAnimation);
            animation.setFillAfter(true);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // finish waits for the animation to end so the card is seen leaving before the
                    // screen closes.
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cardView.startAnimation(animation);
        } else {
            // Only the cancel path moves the card down without fading it; the backdrop still fades
            // out through the animation started above.
            Animation positionAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 500*dp);
            positionAnimation.setDuration(200);
            positionAnimation.setFillAfter(true);
            positionAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cardView.startAnimation(positionAnimation);
        }
    }

    private void dismiss() {
        animateClose(false);
    }

    /**
     * The loop index is also the tab index: page 0 supplies the name initial and page 1 the
     * company initial. The cast expects both pages to be InitialListFragment instances.
     */
    private void search() {
        for (int i = 0; i <= 1; i++) {
            InitialListFragment fragment = (InitialListFragment) Utils.getPagerFragment(getSupportFragmentManager(), viewPager, pagerAdapter, i);
            String value = fragment.getSelectedRow();
            if (i == 0) {
                initialStatus.setNameInitial(value);
            } else {
                initialStatus.setCompanyInitial(value);
            }
        }
        animateClose(true);
    }

    /**
     * The page listener records each selected tab in initialStatus, and the pager then opens at
     * the stored page, so the tab last used travels back to the caller with the status.
     */
    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.initial_tab_layout);
        Resources resources = getResources();
        // Unselected tab text uses primary_light and the selected tab uses primary.
        tabLayout.setTabTextColors(resources.getColor(R.color.primary_light), resources.getColor(R.color.primary));

        viewPager = (ViewPager) findViewById(R.id.initial_view_pager);
        pagerAdapter = new InitialPagerAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.requestLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                initialStatus.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must run after the adapter is set, because the pager can only move to a page the adapter
        // provides.
        viewPager.setCurrentItem(initialStatus.getCurrentPage());
    }

    /**
     * A null initial hides its badge; otherwise the badge is shown with the initial as its text.
     */
    private void updateBadges() {
        if (initialStatus.getNameInitial() == null) {
            nameBadge.setVisibility(View.GONE);
        } else {
            nameBadge.setVisibility(View.VISIBLE);
            nameBadgeText.setText(initialStatus.getNameInitial());
        }
        if (initialStatus.getCompanyInitial() == null) {
            companyBadge.setVisibility(View.GONE);
        } else {
            companyBadge.setVisibility(View.VISIBLE);
            companyBadgeText.setText(initialStatus.getCompanyInitial());
        }
    }

    private void updateSearchButton() {
        // Search is enabled when at least one of the two initials is set; with both null it stays
        // disabled.
        boolean enabled = initialStatus.getNameInitial() != null || initialStatus.getCompanyInitial() != null;
        searchButton.setEnabled(enabled);
    }

    /**
     * Kana row heads as shown strings, with a null first entry.
     */
    public static final String[] kanaRows = {
            null,
            "あ",
            "か",
            "さ",
            "た",
            "な",
            "は",
            "ま",
            "や",
            "ら",
            "わ",
            "他",
    };

    /**
     * The window transition is turned off because the card and backdrop animations already handle
     * the exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void refresh() {
        updateSearchButton();
        updateBadges();
    }

    /**
     * Back press goes through dismiss so it plays the close animation and returns RESULT_CANCELED
     * instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so choices made before recreation are kept.
        if (savedInstanceState != null) {
            countData = savedInstanceState.getParcelable("countData");
            initialStatus = savedInstanceState.getParcelable("initialStatus");
        } else {
            countData = getIntent().getParcelableExtra("countData");
            initialStatus = getIntent().getParcelableExtra("initialStatus");
        }

        setContentView(R.layout.activity_intial);
        ButterKnife.bind(this);

        // The guide position setting picks the card's corner: only the exact value "left" keeps it
        // bottom-left, and any other value, including null, moves it to bottom-right.
        int gravity = Gravity.BOTTOM | Gravity.LEFT;
        String position = SettingFragment.getGuidePosition(this);
        if (!"left".equals(position)) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.gravity = gravity;
        cardView.requestLayout();

        // The card slides up from 500 units below while the backdrop fades in, both over 200 ms.
        TranslateAnimation positionAnimation = new TranslateAnimation(0.0f, 0.0f, 500*dp, 0.0f);
        positionAnimation.setDuration(200);
        cardView.startAnimation(positionAnimation);

        AlphaAnimation backAnimation = new AlphaAnimation(0, 1f);
        backAnimation.setDuration(200);
        backView.startAnimation(backAnimation);

        // userStatus is read only from the intent, never from saved state.
        userStatus = getIntent().getParcelableExtra("userStatus");

        // This activity is passed as the visibility listener, so AdManager reports back through
        // setAdsEnabled.
        adManager.init(this, false, this);
        // May be null when the caller has no status yet; the ad margin then keeps its layout state.
        if (userStatus != null) {
            adManager.updateAdVisibility(userStatus);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // setupTabs reads initialStatus, so it must run after the state has been loaded above.
        setupTabs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("countData", countData);
        outState.putParcelable("initialStatus", initialStatus);
    }

    /**
     * AdManager callback that shows the margin kept for ads when ads are enabled and removes it
     * when they are not.
     */
    @Override
    public void setAdsEnabled(boolean enabled) {
        marginView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public CountData getCountData() {
        return countData;
    }

    @Override
    public InitialStatus getInitialStatus() {
        return initialStatus;
    }
}
