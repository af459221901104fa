package jp.calvavo.thebcm.phone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class WindowPhoneCallDrawer_ViewBinding implements Unbinder {
  private WindowPhoneCallDrawer target;

  public WindowPhoneCallDrawer_ViewBinding(WindowPhoneCallDrawer target, View source) {
    this.target = target;

    target.rubyView = Utils.findViewAsType(source, R.id.ruby, "field 'rubyView'", TextView.class);
    target.nameView = Utils.findViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.companyView = Utils.findViewAsType(source, R.id.company, "field 'companyView'", TextView.class);
    target.assignView = Utils.findViewAsType(source, R.id.assign, "field 'assignView'", TextView.class);
    target.ownerFrame = Utils.findViewAsType(source, R.id.owner_frame, "field 'ownerFrame'", ViewGroup.class);
    target.ownerNameView = Utils.findViewAsType(source, R.id.owner_name, "field 'ownerNameView'", TextView.class);
  }
}
