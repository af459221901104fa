package jp.calvavo.thebcm.phone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import binding.ViewBinder;

public class WindowPhoneCallDrawer_ViewBinding implements Unbinder {
  private WindowPhoneCallDrawer target;

  public WindowPhoneCallDrawer_ViewBinding(WindowPhoneCallDrawer target, View source) {
    this.target = target;

    target.rubyView = ViewBinder.findViewAsType(source, R.id.ruby, "field 'rubyView'", TextView.class);
    target.nameView = ViewBinder.findViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.companyView = ViewBinder.findViewAsType(source, R.id.company, "field 'companyView'", TextView.class);
    target.assignView = ViewBinder.findViewAsType(source, R.id.assign, "field 'assignView'", TextView.class);
    target.ownerFrame = ViewBinder.findViewAsType(source, R.id.owner_frame, "field 'ownerFrame'", ViewGroup.class);
    target.ownerNameView = ViewBinder.findViewAsType(source, R.id.owner_name, "field 'ownerNameView'", TextView.class);
  }
}
