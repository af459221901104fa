/*
 * Connects WindowPhoneCallDrawer's six view fields to the views with the matching ids inside the
 * inflated source view. The constructor looks each view up as a required view, which fails when
 * the id is missing or the view has another type. unbind sets every field back to null and may run
 * only once.
 */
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

    target.rubyView = Utils.findRequiredViewAsType(source, R.id.ruby, "field 'rubyView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.companyView = Utils.findRequiredViewAsType(source, R.id.company, "field 'companyView'", TextView.class);
    target.assignView = Utils.findRequiredViewAsType(source, R.id.assign, "field 'assignView'", TextView.class);
    target.ownerFrame = Utils.findRequiredViewAsType(source, R.id.owner_frame, "field 'ownerFrame'", ViewGroup.class);
    target.ownerNameView = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    WindowPhoneCallDrawer target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rubyView = null;
    target.nameView = null;
    target.companyView = null;
    target.assignView = null;
    target.ownerFrame = null;
    target.ownerNameView = null;
  }
}
