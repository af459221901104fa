/*
 * Fills CardListEditHelper's two message strings from the resources of a given context.
 */
package jp.calvavo.thebcm.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class CardListEditHelper_ViewBinding implements Unbinder {
    @Deprecated
    public CardListEditHelper_ViewBinding(CardListEditHelper target, View source) {
        // Uses the view's context, so it gives the same strings as the context constructor.
        this(target, source.getContext());
    }

    public CardListEditHelper_ViewBinding(CardListEditHelper target, Context context) {
        Resources res = context.getResources();
        target.messageCorrect = res.getString(R.string.message_check_correct);
        target.messageDelete = res.getString(R.string.message_check_delete);
    }

    /**
     * Only string values are held, so there is nothing to release.
     */
    @Override
    public void unbind() {

    }
}
