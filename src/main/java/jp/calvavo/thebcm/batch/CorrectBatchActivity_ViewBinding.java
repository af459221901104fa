/*
 * Fills CorrectBatchActivity's three message strings from the string resources. The fields are
 * assigned directly, so they must stay non-private for this binding to compile.
 */
package jp.calvavo.thebcm.batch;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

/**
 * @see CorrectBatchActivity
 */
public class CorrectBatchActivity_ViewBinding implements Unbinder {

    /**
     * Delegates to the Context form, using the view's context to look up the resources.
     */
    @Deprecated
    public CorrectBatchActivity_ViewBinding(CorrectBatchActivity correctBatchActivity, View view) {
        this(correctBatchActivity, view.getContext());
    }

    /**
     * Each field gets the resource text of its own id. The resources come from the given context.
     */
    public CorrectBatchActivity_ViewBinding(CorrectBatchActivity correctBatchActivity, Context context) {
        Resources res = context.getResources();
        correctBatchActivity.messageBatchCorrectCount = res.getString(R.string.message_batch_correct_count);
        correctBatchActivity.messageCorrectCount = res.getString(R.string.side_correct_count);
        correctBatchActivity.messageRequestCount = res.getString(R.string.message_batch_correct_request_count);
    }

    /**
     * Only resource values are assigned, so unbind has nothing to release.
     */
    @Override
    public void unbind() {

    }
}
