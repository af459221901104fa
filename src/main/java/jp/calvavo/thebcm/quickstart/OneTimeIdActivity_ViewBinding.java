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

/**
 * Binds OneTimeIdActivity's views and its copy and login click handlers from the given root view.
 * The two clickable views are also kept in fields of this binding.
 */
public class OneTimeIdActivity_ViewBinding implements Unbinder {
  private OneTimeIdActivity target;

  private View viewCopy;

  private View viewLogin;

  public OneTimeIdActivity_ViewBinding(final OneTimeIdActivity target, View source) {
    this.target = target;

    View view;
    target.logoView = Utils.e(source, R.id.logo, "field 'logoView'", ImageView.class);
    target.scrollView = Utils.e(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    target.buttonsLayout = Utils.e(source, R.id.buttons_layout, "field 'buttonsLayout'", ViewGroup.class);
    target.progressLayout = Utils.e(source, R.id.progress_layout, "field 'progressLayout'", ViewGroup.class);
    target.oneTimeIdView = Utils.e(source, R.id.one_time_id, "field 'oneTimeIdView'", TextView.class);
    view = Utils.d(source, R.id.copy, "method 'onClickCopy'");
    viewCopy = view;
    // Each listener forwards to the matching handler on the target, ignoring the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void b(View v) {
        target.onClickCopy();
      }
    });
    view = Utils.d(source, R.id.login, "method 'onClickLogin'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void b(View v) {
        target.onClickLogin();
      }
    });
  }
}
