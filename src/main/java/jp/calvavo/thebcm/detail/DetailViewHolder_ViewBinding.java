package jp.calvavo.thebcm.detail;

import android.view.View;

import binding.ViewBinder;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

public class DetailViewHolder_ViewBinding implements Unbinder {

    private DetailViewHolder target;

    public DetailViewHolder_ViewBinding(DetailViewHolder target, View source) {
        this.target = target;
        // All nine ids are looked up under source, so each must exist in the layout being bound.
        target.layouts = ViewBinder.toViewList(new View[]{
        		ViewBinder.findView(source, R.id.image_frame, "field 'layouts'"),
                ViewBinder.findView(source, R.id.manpower_layout, "field 'layouts'"),
                ViewBinder.findView(source, R.id.person_frame, "field 'layouts'"),
                ViewBinder.findView(source, R.id.separator, "field 'layouts'"),
                ViewBinder.findView(source, R.id.simple_frame, "field 'layouts'"),
                ViewBinder.findView(source, R.id.group_frame, "field 'layouts'"),
                ViewBinder.findView(source, R.id.map_frame, "field 'layouts'"),
                ViewBinder.findView(source, R.id.record_frame, "field 'layouts'"),
                ViewBinder.findView(source, R.id.bottom_frame, "field 'layouts'")
        });
    }
}
