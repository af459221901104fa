package jp.calvavo.thebcm.detail;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class DetailViewHolder_ViewBinding implements Unbinder {

    private DetailViewHolder target;

    public DetailViewHolder_ViewBinding(DetailViewHolder target, View source) {
        this.target = target;
        // All nine ids are looked up under source, so each must exist in the layout being bound.
        target.layouts = Utils.toViewList(new View[]{
        		Utils.findView(source, R.id.image_frame, "field 'layouts'"),
                Utils.findView(source, R.id.manpower_layout, "field 'layouts'"),
                Utils.findView(source, R.id.person_frame, "field 'layouts'"),
                Utils.findView(source, R.id.separator, "field 'layouts'"),
                Utils.findView(source, R.id.simple_frame, "field 'layouts'"),
                Utils.findView(source, R.id.group_frame, "field 'layouts'"),
                Utils.findView(source, R.id.map_frame, "field 'layouts'"),
                Utils.findView(source, R.id.record_frame, "field 'layouts'"),
                Utils.findView(source, R.id.bottom_frame, "field 'layouts'")
        });
    }
}
