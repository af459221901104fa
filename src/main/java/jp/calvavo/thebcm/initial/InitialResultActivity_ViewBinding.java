/*
 * Binds the activity's toolbar field to the R.id.toolbar view found in the given source view,
 * failing if that view is missing or of another type. unbind clears the field, and a second unbind
 * throws IllegalStateException.
 */
package jp.calvavo.thebcm.initial;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class InitialResultActivity_ViewBinding implements Unbinder {
  private InitialResultActivity target;

  public InitialResultActivity_ViewBinding(InitialResultActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    InitialResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
