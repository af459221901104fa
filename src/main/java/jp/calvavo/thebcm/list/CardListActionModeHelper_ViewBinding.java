/*
 * Copies the five message strings for CardListActionModeHelper from the given context's resources.
 * The View-taking constructor delegates here with the view's context.
 */
package jp.calvavo.thebcm.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class CardListActionModeHelper_ViewBinding implements Unbinder {

    public CardListActionModeHelper_ViewBinding(CardListActionModeHelper target, Context context) {
        Resources res = context.getResources();
        // The two delete texts are placed around the card count in showBatchDeleteDialog; the
        // correct texts are used the same way, followed by the count label.
        target.messageBatchDelete1 = res.getString(R.string.message_batch_delete_1);
        target.messageBatchDelete2 = res.getString(R.string.message_batch_delete_2);
        target.messageBatchCorrect1 = res.getString(R.string.message_batch_correct_1);
        target.messageBatchCorrect2 = res.getString(R.string.message_batch_correct_2);
        target.messageCorrectCount = res.getString(R.string.side_correct_count);
    }

    @Deprecated public CardListActionModeHelper_ViewBinding(CardListActionModeHelper target, View source) {
        this(target, source.getContext());
    }

    /**
     * Only resource values are assigned, so unbind has nothing to release.
     */
    @Override
    public void unbind() {

    }
}
