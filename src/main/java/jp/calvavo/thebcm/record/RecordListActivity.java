/*
 * Shows the records as a scrolling list, where tapping a row calls openRecordAt to open
 * ShowRecordActivity at that index. The layout is set before initialize because populateRecords
 * looks up the list view. When no record is to be selected, the scroll position saved with the
 * instance state is restored instead.
 */
package jp.calvavo.thebcm.record;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.common.Utils;

import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecord;

import recordview.RecordListAdapter;

/**
 * レコード一覧表示画面
 *
 */
public class RecordListActivity extends BaseRecordListActivity {
    /**
     * Kept because populateRecords runs after onCreate and again after each reload, and needs the
     * saved scroll position.
     */
    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);

        savedState = savedInstanceState;

        ListView list = findViewById(R.id.list);

        Utils.noOp(list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initialize(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView list = findViewById(R.id.list);
        Utils.saveListPosition(outState, list);
    }

    @Override
    protected void populateRecords(List<CardRecord> records, int selectedIndex) {
        ListView list = findViewById(R.id.list);
        // A new adapter is set on each call, which resets the scroll position.
        RecordListAdapter adapter = new RecordListAdapter(RecordListActivity.this, records);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openRecordAt(i);
            }
        });

        // After recreation selectedIndex is -1, because only the records are saved, so the saved
        // scroll position is used. A reload always passes 0 or more and scrolls to that record.
        if (selectedIndex >= 0) {
            list.setSelection(selectedIndex);
        } else {
            if (savedState != null) {
                Utils.restoreListPosition(savedState, list);
            }
        }
    }
}
