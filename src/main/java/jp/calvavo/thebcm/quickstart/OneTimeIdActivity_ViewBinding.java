/*
 * Connects OneTimeIdActivity's five view fields and two click handlers to views found under the
 * given source view, and unbind undoes the same links. The constructor fills the fields and
 * attaches listeners on the copy and login views; unbind clears both and may run only once per
 * binding.
 */
package jp.calvavo.thebcm.quickstart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OneTimeIdActivity_ViewBinding implements Unbinder {
  private OneTimeIdActivity target;

  /**
   * viewCopy and viewLogin are kept only so unbind can detach the listeners the constructor set.
   */
  private View viewCopy;

  private View viewLogin;

  public OneTimeIdActivity_ViewBinding(final OneTimeIdActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted member when the id is absent or the view
    // has another type, so the layout must hold every one of them.
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoView'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_layout, "field 'buttonsLayout'", ViewGroup.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ViewGroup.class);
    target.oneTimeIdView = Utils.findRequiredViewAsType(source, R.id.one_time_id, "field 'oneTimeIdView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.copy, "method 'onClickCopy'");
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "method 'onClickLogin'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogin();
      }
    });
  }

  @Override
  public void unbind() {
    OneTimeIdActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoView = null;
    target.scrollView = null;
    target.buttonsLayout = null;
    target.progressLayout = null;
    target.oneTimeIdView = null;

    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
