/*
 * Fills a DetailActivity's fields from its inflated view and its resources. Three views are looked
 * up by id and cast, the card back image is decoded, and two strings are loaded. unbind clears
 * only the view fields; the bitmap and strings stay set.
 */
package jp.calvavo.thebcm.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class DetailActivity_ViewBinding implements Unbinder {

    private DetailActivity target;

    public DetailActivity_ViewBinding(DetailActivity target, View source) {
        this.target = target;
        // A required lookup throws, naming the field, when the id is absent or the view has
        // another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
        target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleView'", TextView.class);

        Context context = source.getContext();
        Resources resources = context.getResources();
        // The card back is decoded anew on every binding.
        target.backBitmap = BitmapFactory.decodeResource(resources, R.drawable.cardback);
        target.confirmCorrectMessage = resources.getString(R.string.message_detail_confirm_correct);
        target.correctCountText = resources.getString(R.string.side_correct_count);
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.listView = null;
        target.subtitleView = null;
    }
}
