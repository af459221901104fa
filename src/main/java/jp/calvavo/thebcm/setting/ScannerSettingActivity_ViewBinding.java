/*
 * View binding for ScannerSettingActivity in ButterKnife's generated form. ButterKnife.bind
 * locates it by the _ViewBinding suffix and runs the constructor, which assigns each @BindView
 * field from the inflated layout. findRequiredViewAsType fails when a view is missing or has the
 * wrong type, and the description string names the field in that error. unbind nulls the same
 * fields and may be called only once.
 */
package jp.calvavo.thebcm.setting;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class ScannerSettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private ScannerSettingActivity target;

  public ScannerSettingActivity_ViewBinding(ScannerSettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.noButton = Utils.findRequiredViewAsType(source, R.id.no, "field 'noButton'", RadioButton.class);
    target.epsonButton = Utils.findRequiredViewAsType(source, R.id.epson, "field 'epsonButton'", RadioButton.class);
    target.canonButton = Utils.findRequiredViewAsType(source, R.id.canon, "field 'canonButton'", RadioButton.class);
    target.pfuButton = Utils.findRequiredViewAsType(source, R.id.pfu, "field 'pfuButton'", RadioButton.class);
    target.brotherButton = Utils.findRequiredViewAsType(source, R.id.brother, "field 'brotherButton'", RadioButton.class);
    target.dummyButton = Utils.findRequiredViewAsType(source, R.id.dummy, "field 'dummyButton'", RadioButton.class);
    target.subtitleDetailSettingView = Utils.findRequiredViewAsType(source, R.id.subtitle_detail_setting, "field 'subtitleDetailSettingView'", TextView.class);
    target.brotherSettingView = Utils.findRequiredViewAsType(source, R.id.detail_setting, "field 'brotherSettingView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScannerSettingActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.noButton = null;
    target.epsonButton = null;
    target.canonButton = null;
    target.pfuButton = null;
    target.brotherButton = null;
    target.dummyButton = null;
    target.subtitleDetailSettingView = null;
    target.brotherSettingView = null;
  }
}
