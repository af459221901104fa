/*
 * Connects InitialHandler's annotated fields to views under the fabs view passed to
 * ButterKnife.bind, by resource id, and clears them on unbind. A missing or wrongly typed view
 * fails at bind time with the quoted field name. dp comes in pixels from the resources of the
 * source view's context. A second unbind throws because the first one clears target.
 */
package jp.calvavo.thebcm.initial;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class InitialHandler_ViewBinding implements Unbinder {
  private InitialHandler target;

  public InitialHandler_ViewBinding(InitialHandler target, View source) {
    this.target = target;

    target.backView = Utils.findRequiredView(source, R.id.back, "field 'backView'");
    target.fabsLayout = Utils.findRequiredViewAsType(source, R.id.fabs, "field 'fabsLayout'", LinearLayout.class);
    target.startButton = Utils.findRequiredView(source, R.id.initial_start, "field 'startButton'");
    target.moreButton = Utils.findRequiredView(source, R.id.more, "field 'moreButton'");
    target.adMarginView = Utils.findRequiredView(source, R.id.ad_margin, "field 'adMarginView'");

    Context context = source.getContext();
    Resources res = context.getResources();
    target.dp = res.getDimension(R.dimen.dp);
  }

  @Override
  public void unbind() {
    InitialHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; dp keeps its value after unbind.
    target.backView = null;
    target.fabsLayout = null;
    target.startButton = null;
    target.moreButton = null;
    target.adMarginView = null;
  }
}
