/*
 * Shows one record per page in a ViewPager, serving pages through getRecord from its own list,
 * which populateRecords refills. The adapter is bound to that list before initialize, so the first
 * populateRecords can update it. The current page is saved under "index" and restored after
 * initialize. The guide view is hidden unless the settings report it as shown.
 */
package jp.calvavo.thebcm.record;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.common.Utils;
import app.preference.SettingFragment;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecord;

import recordview.RecordPagerAdapter;
import recordview.RecordProvider;

/**
 * 個別レコード表示画面
 */
public class ShowRecordActivity extends BaseRecordListActivity implements RecordProvider {
    /**
     * Key for the current page in the saved state.
     */
    private static String INDEX_KEY = "index";

    private ViewPager viewPager;
    /**
     * The adapter holds this instance, so it is refilled in place and never reassigned.
     */
    private List<CardRecord> records = new ArrayList<CardRecord>();
    private RecordPagerAdapter pagerAdapter;

    @Override
    public CardRecord getRecord(int index) {
        // An index past the end yields null; a negative index is not checked.
        if (index < records.size()) {
            return records.get(index);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_record);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager = findViewById(R.id.view_pager);
        Utils.noOp(viewPager);

        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), records);
        viewPager.setAdapter(pagerAdapter);

        initialize(savedInstanceState);

        // Restored after initialize, which passes -1 after recreation and so does not move the
        // page itself.
        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt(INDEX_KEY), false);
        }

        // ガイドが表示されていない場合は非表示にする
        View guideView = findViewById(R.id.guide);
        if (!SettingFragment.isGuideShown(this)) {
            guideView.setVisibility(View.GONE);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(INDEX_KEY, viewPager.getCurrentItem());
    }

    @Override
    protected void populateRecords(List<CardRecord> records, int selectedIndex) {
        // Clearing and refilling keeps the list object the adapter holds, then the adapter is
        // notified to rebuild its pages.
        this.records.clear();
        this.records.addAll(records);
        pagerAdapter.notifyDataSetChanged();
        if (selectedIndex >= 0) {
            viewPager.setCurrentItem(selectedIndex, false);
        }
    }
}
