/*
 * Connects HomeActivity's view fields to the views with matching ids inside source, checking each
 * one's type, and releases them again in unbind. The quoted field name in each lookup is the text
 * used to report a missing or mistyped view.
 */
package jp.calvavo.thebcm.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import jp.calvavo.thebcm.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * The target is non-null while bound. unbind sets it to null, and that null is what makes a
   * second unbind throw.
   */
  private HomeActivity target;

  /**
   * Each lookup is required, so a layout without one of these ids fails here instead of leaving a
   * null field.
   */
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.tabUnderlineView = Utils.findRequiredViewAsType(source, R.id.tab_underline, "field 'tabUnderlineView'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", ViewGroup.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Refuses a second unbind, because the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from keeping references to the views after unbinding.
    target.drawerLayout = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.tabUnderlineView = null;
    target.viewPager = null;
    target.progressView = null;
    target.contentView = null;
  }
}
