/*
 * Connects InitialActivity's annotated view fields to views in the given source by resource id,
 * and clears them again on unbind. Each lookup uses the required-view helpers, which fail with the
 * quoted field name when an id is missing or the view has the wrong type. The dp field is read
 * from the resources of the source view's context. unbind works only once: it clears target first,
 * so a second call throws.
 */
package jp.calvavo.thebcm.initial;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class InitialActivity_ViewBinding implements Unbinder {
  private InitialActivity target;

  public InitialActivity_ViewBinding(InitialActivity target, View source) {
    this.target = target;

    target.backView = Utils.findRequiredView(source, R.id.back, "field 'backView'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.initial_view_pager, "field 'viewPager'", ViewPager.class);
    target.searchButton = Utils.findRequiredView(source, R.id.initial_search, "field 'searchButton'");
    target.nameBadge = Utils.findRequiredViewAsType(source, R.id.name_badge, "field 'nameBadge'", ViewGroup.class);
    target.companyBadge = Utils.findRequiredViewAsType(source, R.id.company_badge, "field 'companyBadge'", ViewGroup.class);
    target.nameBadgeText = Utils.findRequiredViewAsType(source, R.id.name_badge_text, "field 'nameBadgeText'", TextView.class);
    target.companyBadgeText = Utils.findRequiredViewAsType(source, R.id.company_badge_text, "field 'companyBadgeText'", TextView.class);
    target.cardView = Utils.findRequiredView(source, R.id.initial_card, "field 'cardView'");
    target.marginView = Utils.findRequiredView(source, R.id.ad_margin, "field 'marginView'");

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension returns the value in pixels as a float, scaled for the current display.
    target.dp = res.getDimension(R.dimen.dp);
  }

  @Override
  public void unbind() {
    InitialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; dp keeps its value.
    target.backView = null;
    target.viewPager = null;
    target.searchButton = null;
    target.nameBadge = null;
    target.companyBadge = null;
    target.nameBadgeText = null;
    target.companyBadgeText = null;
    target.cardView = null;
    target.marginView = null;
  }
}
