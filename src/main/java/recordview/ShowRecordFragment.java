/*
 * Shows one record in fragment_show_record, identified only by the index in its arguments.
 * onCreate reads the index, and onCreateView inflates the layout and keeps it. onResume then asks
 * the host activity, as a RecordProvider, for the record at that index and binds it, so the
 * display is refreshed on every resume.
 */
package recordview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecord;

public class ShowRecordFragment extends Fragment {

    private View view;
    private int index;

    /** 表示するレコードのインデックスを格納した引数Bundleを作成する。 */
    public static Bundle createArguments(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_record, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whatever getActivity() returns must implement RecordProvider, or this cast throws.
        RecordProvider provider = (RecordProvider)getActivity();
        CardRecord record = provider.getRecord(index);
        // A null record leaves the inflated layout unfilled.
        if (record != null) {
            RecordHelper.bindRecord(view, record);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the key written by createArguments; without it the index is 0.
        index = getArguments().getInt("index");
    }
}
