/*
 * Connects MoreFabsActivity's view fields to the views with matching ids inside source, and unbind
 * clears them. The first four fields are looked up as plain views without a type check; the rest
 * are checked against their declared types.
 */
package jp.calvavo.thebcm.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class MoreFabsActivity_ViewBinding implements Unbinder {
  /**
   * The target is non-null while bound, and unbind sets it to null, so a second unbind throws.
   */
  private MoreFabsActivity target;

  /**
   * Every lookup is required, so a layout missing one of these ids fails during binding, with the
   * quoted field name in the report.
   */
  public MoreFabsActivity_ViewBinding(MoreFabsActivity target, View source) {
    this.target = target;

    target.backView = Utils.findRequiredView(source, R.id.back, "field 'backView'");
    target.cameraButton = Utils.findRequiredView(source, R.id.camera, "field 'cameraButton'");
    target.scannerButton = Utils.findRequiredView(source, R.id.scanner, "field 'scannerButton'");
    target.scannerMakerCard = Utils.findRequiredView(source, R.id.scanner_maker_card, "field 'scannerMakerCard'");
    target.scannerMaker = Utils.findRequiredViewAsType(source, R.id.scanner_maker, "field 'scannerMaker'", TextView.class);
    target.languageFrame = Utils.findRequiredViewAsType(source, R.id.language_frame, "field 'languageFrame'", FrameLayout.class);
    target.languageView = Utils.findRequiredViewAsType(source, R.id.language, "field 'languageView'", RadioGroup.class);
    target.rippleView = Utils.findRequiredViewAsType(source, R.id.ripple, "field 'rippleView'", RippleView.class);
  }

  @Override
  public void unbind() {
    MoreFabsActivity target = this.target;
    // Refuses a second unbind, because the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from keeping references to the views after unbinding.
    target.backView = null;
    target.cameraButton = null;
    target.scannerButton = null;
    target.scannerMakerCard = null;
    target.scannerMaker = null;
    target.languageFrame = null;
    target.languageView = null;
    target.rippleView = null;
  }
}
