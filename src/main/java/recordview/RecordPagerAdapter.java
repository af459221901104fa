/*
 * Gives a pager one ShowRecordFragment per record. Each fragment gets only its position and asks
 * the host activity for the record through RecordProvider, so pager positions and getRecord
 * indexes must refer to the same record order.
 */
package recordview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import jp.calvavo.thebcm.data.CardRecord;

public class RecordPagerAdapter extends FragmentPagerAdapter {

    private List<CardRecord> records;

    public RecordPagerAdapter(FragmentManager fm, List<CardRecord> records) {
        super(fm);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    /** 常にPOSITION_NONE(-2)を返し、データ変更時にページを作り直す。 */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call and stores the position, not the record.
        Fragment f = new ShowRecordFragment();
        f.setArguments(ShowRecordFragment.createArguments(position));
        return f;
    }
}
