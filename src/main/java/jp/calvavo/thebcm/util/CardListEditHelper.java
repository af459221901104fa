/*
 * Collects the launching of card detail, search and batch edit screens behind one helper, so that
 * a list activity only forwards its results here. A list screen calls init first, then one of the
 * open methods. It passes its own onActivityResult through to this class and, when it leaves,
 * calls finishEdit or finishWithResult. Two flags carry what happened across child screens: one
 * for any confirmed return, one for changed data. They are kept across recreation through
 * saveState and init, and are reported back to this screen's own caller as its result. The
 * EditCallback lets the list refresh, clear selection or show a message in response.
 */
package jp.calvavo.thebcm.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindString;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.batch.CorrectBatchActivity;
import jp.calvavo.thebcm.batch.DeleteBatchActivity;
import jp.calvavo.thebcm.data.DetailSearchQuery;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.search.DetailSearchActivity;
import jp.calvavo.thebcm.search.DetailSearchResultActivity;

public class CardListEditHelper {

    /**
     * Request codes that onActivityResult uses to recognise its own results; a host activity's
     * other request codes must not reuse 101 to 105.
     */
    private static final int REQUEST_DETAIL = 101;
    private static final int REQUEST_DETAIL_SEARCH = 102;
    private static final int REQUEST_DETAIL_SEARCH_RESULT = 103;
    private static final int REQUEST_DELETE_BATCH = 104;
    private static final int REQUEST_CORRECT_BATCH = 105;

    private Activity activity;

    /**
     * Set when a child screen reports changed data; passed on to the caller as the "updated"
     * extra.
     */
    private boolean updated = false;
    /**
     * Set when any child screen returns RESULT_OK; decides between RESULT_OK and RESULT_CANCELED
     * in finishWithResult.
     */
    private boolean viewChanged = false;

    private EditCallback callback;

    @BindString(R.string.message_check_correct) String messageCorrect;
    @BindString(R.string.message_check_delete) String messageDelete;

    public interface EditCallback {

        void showMessage(String message);

        void reloadList();

        void resetSelection();

        void onDetailReturned();

    }

    /**
     * Must run before any other method, since every launch and setResult goes through the stored
     * activity. The bundle keys "view" and "updated" must match those written by saveState; with a
     * null bundle both flags stay false.
     */
    public void init(Activity activity, Bundle savedState,
                     EditCallback listener) {
        this.activity = activity;
        // Fills the two message strings from the activity's resources.
        ButterKnife.bind(this, activity);
        if (savedState != null) {
            viewChanged = savedState.getBoolean("view");
            updated = savedState.getBoolean("updated");
        }
        callback = listener;
    }

    public void openDetail(boolean userCard, SyncData syncData) {
        Intent intent = DetailActivity.createIntent(
                activity, userCard, syncData, false);
        activity.startActivityForResult(intent, REQUEST_DETAIL);
    }

    public void openDetailSearch() {
        Intent intent = new Intent(activity, DetailSearchActivity.class);
        activity.startActivityForResult(intent, REQUEST_DETAIL_SEARCH);
    }

    public void openSearchResult(DetailSearchQuery query) {
        Intent intent = new Intent(activity, DetailSearchResultActivity.class);
        intent.putExtra("query", query);
        activity.startActivityForResult(intent, REQUEST_DETAIL_SEARCH_RESULT);
    }

    public void openCorrectBatch(ArrayList<SyncDataCard> targetList) {
        Intent intent = new Intent(activity, CorrectBatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putParcelableArrayListExtra("syncDataCardList", targetList);
        activity.startActivityForResult(intent, REQUEST_CORRECT_BATCH);
    }

    public void openDeleteBatch(ArrayList<SyncDataCard> targetList) {
        Intent intent = new Intent(activity, DeleteBatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putParcelableArrayListExtra("syncDataCardList", targetList);
        activity.startActivityForResult(intent, REQUEST_DELETE_BATCH);
    }

    /**
     * Returns true when the request code is one this helper started, telling the host it needs no
     * further handling; unknown codes return false and change nothing.
     */
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_DETAIL:
            case REQUEST_DETAIL_SEARCH:
            case REQUEST_DETAIL_SEARCH_RESULT: {
                // Any OK return from a detail or search screen counts as a view change, but the
                // list is reloaded only when the child also reports "updated" as true.
                if (resultCode == Activity.RESULT_OK) {
                    viewChanged = true;
                    callback.onDetailReturned();
                    if (data != null
                            && data.getBooleanExtra("updated", false)) {
                        updated = true;
                        callback.reloadList();
                    }
                }
                return true;
            }
            case REQUEST_DELETE_BATCH:
            case REQUEST_CORRECT_BATCH: {
                if (resultCode == Activity.RESULT_OK) {
                    viewChanged = true;
                    updated = true;
                    callback.reloadList();
                    callback.resetSelection();
                    // A count missing from the extras falls back to 0.
                    int count = data.getIntExtra("count", 0);
                    if (requestCode == REQUEST_DELETE_BATCH) {
                        // The count is put before the message text, so a count of 3 gives "3"
                        // followed by the delete message.
                        callback.showMessage(count + messageDelete);
                    } else {
                        callback.showMessage(count + messageCorrect);
                    }
                } else {
                    // A cancelled batch still clears the selection, so the list never keeps the
                    // cards that were sent to it.
                    callback.resetSelection();
                }
                return true;
            }
        }
        return false;
    }

    public void saveState(Bundle savedState) {
        savedState.putBoolean("view", viewChanged);
        savedState.putBoolean("updated", updated);
    }

    public void finishEdit() {
        finishWithResult(null);
    }

    /**
     * A caller-supplied intent keeps its own extras, and "updated" is added only when true.
     * Example: a detail screen returned OK without changes, so the result is RESULT_OK with no
     * "updated" extra. This only sets the result; finishing the activity is left to the caller.
     */
    public void finishWithResult(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        if (updated) {
            intent.putExtra("updated", updated);
        }
        activity.setResult((viewChanged ? Activity.RESULT_OK :
                Activity.RESULT_CANCELED), intent);
    }

}
