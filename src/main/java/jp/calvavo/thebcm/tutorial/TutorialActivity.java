/*
 * Hosts the tutorial: a ViewPager filled by TutorialPagerAdapter drives a seven-dot indicator and
 * the skip label through a page-change listener. Both reaching page index 7 and tapping skip go
 * through finishTutorial. By default it marks the tutorial done in AppPreferences and opens
 * PreQuickStartActivity.
 */
package jp.calvavo.thebcm.tutorial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tutorial.TutorialPagerAdapter;

import jp.calvavo.thebcm.R;
import app.common.Utils;
import app.db.AppPreferences;
import jp.calvavo.thebcm.quickstart.PreQuickStartActivity;

public class TutorialActivity extends AppCompatActivity {

    @BindView(R.id.view_pager)
    @SuppressLint("NonConstantResourceId")
    ViewPager viewPager;
    @BindView(R.id.page)
    @SuppressLint("NonConstantResourceId")
    TutorialPageView pageView;
    @BindView(R.id.skip)
    @SuppressLint("NonConstantResourceId")
    TextView skipView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        // Binding must come before any use of viewPager, pageView or skipView, which are null
        // until then.
        ButterKnife.bind(this);

        // session is declared at the end of the class and must be set before finishTutorial can
        // run.
        session = new AppPreferences(this);

        pageView.setCount(7);
        pageView.setPosition(0);

        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The fractional position moves the highlight between dots; position 2 with offset
                // 0.5 puts it halfway between dots 2 and 3.
                pageView.setPosition(position + positionOffset);
                if (position == 0) {
                    skipView.setVisibility(View.VISIBLE);
                    // Skip fades as page 0 is swiped away, so offset 0.25 gives alpha 0.75; from
                    // page 1 on it is hidden.
                    skipView.setAlpha(1.0f - positionOffset);
                } else {
                    skipView.setVisibility(View.GONE);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }

            @Override public void onPageSelected(int position) {
                // Index 7 is one past the seven dots, so settling on it ends the tutorial.
                if (position == 7) finishTutorial();
            }
        });
        Utils.noOp(viewPager);
    }

    @OnClick(R.id.skip) public void onSkipClick() {
        finishTutorial();
    }

    private void finishTutorial() {
        // callLogin defaults to true; when false, the tutorial is not marked finished and the
        // activity just closes.
        boolean callLogin = getIntent().getBooleanExtra("callLogin", true);
        if (callLogin) {
            session.finishTutorial();
            Intent intent = new Intent(this, PreQuickStartActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private AppPreferences session;

}
