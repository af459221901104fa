/*
 * Connects TutorialActivity's three view fields and its skip click to views found under a source
 * view, and undoes this in unbind. The constructor throws if the page, view_pager or skip view is
 * missing or of the wrong type. unbind clears the fields and detaches the listener, and it may run
 * only once.
 */
package jp.calvavo.thebcm.tutorial;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  private View skipClickView;

  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    View view;
    target.pageView = Utils.findRequiredViewAsType(source, R.id.page, "field 'pageView'", TutorialPageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // One lookup serves both the skipView field and the click handler; the view is kept in
    // skipClickView so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.skip, "field 'skipView' and method 'onSkipClick'");
    target.skipView = Utils.castView(view, R.id.skip, "field 'skipView'", TextView.class);
    skipClickView = view;
    // The library's debouncing listener keeps a quick double tap from calling onSkipClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipClick();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    // target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageView = null;
    target.viewPager = null;
    target.skipView = null;

    skipClickView.setOnClickListener(null);
    skipClickView = null;
  }
}
