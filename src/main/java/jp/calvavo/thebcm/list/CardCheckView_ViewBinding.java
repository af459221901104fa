/*
 * Reads CardCheckView's check bitmap, colour and four dimensions from the given context's
 * resources. The View constructor delegates here with the view's own context.
 */
package jp.calvavo.thebcm.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class CardCheckView_ViewBinding implements Unbinder {

    public CardCheckView_ViewBinding(CardCheckView target, Context context) {
        Resources res = context.getResources();
        target.checkBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_check_white_24dp);
        target.checkBoxColor = ContextCompat.getColor(context, R.color.check_box);
        // getDimension returns the resource value converted to pixels as a float, so the drawing
        // code works in pixels.
        target.dp = res.getDimension(R.dimen.dp);
        target.leftMargin = res.getDimension(R.dimen.check_box_left_margin);
        target.rightMargin = res.getDimension(R.dimen.check_box_right_margin);
        target.checkBoxSize = res.getDimension(R.dimen.check_box_size);
    }

    @Deprecated public CardCheckView_ViewBinding(CardCheckView target, View source) {
        this(target, source.getContext());
    }

    /**
     * Only resource values are assigned, so unbind has nothing to release.
     */
    @Override
    public void unbind() {

    }
}
