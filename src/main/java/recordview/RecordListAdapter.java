/*
 * Supplies one list row per CardRecord, reusing a recycled row view when one is passed in and
 * inflating record_list_item otherwise. The list is kept as given, not copied, so rows follow its
 * current contents. RecordHelper.bindRecord fills each row, and then the memo is flattened onto
 * one line.
 */
package recordview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecord;

/**
 * レコード一覧画面に表示する為のAdapterクラス。
 */
public class RecordListAdapter extends BaseAdapter {

    private Activity activity;
    private List<CardRecord> records;

    public RecordListAdapter(Activity activity, List<CardRecord> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    /** ここでは使わない */
    @Override
    public Object getItem(int i) {
        return null;
    }

    /** ここでは使わない */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup vg) {
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.record_list_item, null);
        }
        CardRecord record = records.get(i);
        RecordHelper.bindRecord(view, record);
        String memo = record.getRecord_memo();
        TextView memoView = view.findViewById(R.id.memo);
        if (memo != null) {
            // Line feeds are removed with no separator, so "a\nb" shows as "ab"; a null memo keeps
            // the empty text that bindRecord set.
            memoView.setText(memo.replace("\n", ""));
        }
        return view;
    }
}
