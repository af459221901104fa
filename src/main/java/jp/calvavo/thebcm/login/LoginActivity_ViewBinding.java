/*
 * Fills LoginActivity's twelve annotated view fields from a source view by id, and clears them on
 * unbind. Each lookup uses ButterKnife's required-view helpers, which throw when an id is missing
 * and name the field in the message; typed lookups also check the view class. unbind can run once:
 * it drops the target first, so a second call throws IllegalStateException.
 */
package jp.calvavo.thebcm.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder
{
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    // The logo, clear and voice fields are declared as plain View, so they use the untyped lookup;
    // the rest are cast to their declared types.
    target.logoView = Utils.findRequiredView(source, R.id.logo, "field 'logoView'");
    target.tokenView = Utils.findRequiredViewAsType(source, R.id.token, "field 'tokenView'", TextView.class);
    target.clearButton = Utils.findRequiredView(source, R.id.clear, "field 'clearButton'");
    target.voiceButton = Utils.findRequiredView(source, R.id.voice, "field 'voiceButton'");
    target.showNextCheckBox = Utils.findRequiredViewAsType(source, R.id.show_next, "field 'showNextCheckBox'", CheckBox.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login, "field 'loginButton'", Button.class);
    target.linkView = Utils.findRequiredViewAsType(source, R.id.link, "field 'linkView'", TextView.class);
    target.showNextLayout = Utils.findRequiredViewAsType(source, R.id.show_next_layout, "field 'showNextLayout'", ViewGroup.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", ViewGroup.class);
    target.linkLayout = Utils.findRequiredViewAsType(source, R.id.link_layout, "field 'linkLayout'", ViewGroup.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The guard runs before anything is nulled, so a repeated unbind changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the activity's references to the view tree.
    target.scrollView = null;
    target.logoView = null;
    target.tokenView = null;
    target.clearButton = null;
    target.voiceButton = null;
    target.showNextCheckBox = null;
    target.loginButton = null;
    target.linkView = null;
    target.showNextLayout = null;
    target.loginLayout = null;
    target.linkLayout = null;
    target.progressLayout = null;
  }
}
