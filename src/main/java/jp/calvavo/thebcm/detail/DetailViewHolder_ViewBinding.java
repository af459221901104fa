/*
 * Fills the holder's section list with the nine views of one row, in the order the annotation
 * lists them. DetailAdapter relies on this list to hide every section before binding. unbind drops
 * the list, and a second call throws.
 */
package jp.calvavo.thebcm.detail;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class DetailViewHolder_ViewBinding implements Unbinder {

    private DetailViewHolder target;

    public DetailViewHolder_ViewBinding(DetailViewHolder target, View source) {
        this.target = target;
        // Each lookup is required, so a row layout missing any of these ids fails here. Because of
        // that, the null filter never has anything to drop.
        target.layouts = Utils.listFilteringNull(
        		Utils.findRequiredView(source, R.id.image_frame, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.manpower_layout, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.person_frame, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.separator, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.simple_frame, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.group_frame, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.map_frame, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.record_frame, "field 'layouts'"),
                Utils.findRequiredView(source, R.id.bottom_frame, "field 'layouts'")
        );
    }

    @Override
    public void unbind() {
        DetailViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind fail instead of silently passing.
        this.target = null;

        target.layouts = null;
    }
}
