/*
 * Binds QuickStartActivity to its layout: the constructor finds each required view in source by
 * id, casts it to the field's type and stores it on the target, attaches debounced click listeners
 * that call the target's handler methods, and reads the dp dimension. unbind() reverses this by
 * nulling every view field on the target, removing the listeners it set and dropping its own
 * references. Every lookup uses a findRequired call, so each id must exist under source when the
 * constructor runs. unbind may run only once, because a second call throws.
 */
package jp.calvavo.thebcm.quickstart;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

/**
 * Fills QuickStartActivity's view fields by id from source, reads dp from resources and attaches
 * the click handlers. Views that carry both a field and a handler are looked up once.
 */
public class QuickStartActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind() reads it and clears it.
   */
  private QuickStartActivity target;

  /**
   * The clickable views are kept here as well as on the target, so unbind() can still reach them
   * to remove their listeners after it has nulled the target's fields.
   */
  private View viewHelp;

  private View viewMicrosoft;

  private View viewGoogle;

  private View viewYahoo;

  private View viewTos;

  private View viewLogin;

  private View viewPreviousLogin;

  /**
   * source is the root searched for every id; a view that is missing or of the wrong type makes
   * the lookup throw with the description string, which names the field that needed it.
   */
  public QuickStartActivity_ViewBinding(final QuickStartActivity target, View source) {
    this.target = target;

    View view;
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoView'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    target.subtitle1View = Utils.findRequiredViewAsType(source, R.id.subtitle1, "field 'subtitle1View'", TextView.class);
    target.subtitle2View = Utils.findRequiredViewAsType(source, R.id.subtitle2, "field 'subtitle2View'", TextView.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_layout, "field 'buttonsLayout'", ViewGroup.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ViewGroup.class);
    // A view with both a field and a handler is fetched untyped once, cast for the field, and then
    // given the listener through the same reference, so the two always refer to the same view.
    view = Utils.findRequiredView(source, R.id.help, "field 'helpView' and method 'onHelpClicked'");
    target.helpView = Utils.castView(view, R.id.help, "field 'helpView'", TextView.class);
    viewHelp = view;
    // Each listener forwards to the matching handler on the target, ignoring the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.microsoft, "field 'microsoftView' and method 'onMicrosoftClicked'");
    // microsoftView, googleView and yahooView are stored as plain View with no cast, so any view
    // type carrying these ids is accepted.
    target.microsoftView = view;
    viewMicrosoft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMicrosoftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.google, "field 'googleView' and method 'onGoogleButtonClicked'");
    target.googleView = view;
    viewGoogle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoogleButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.yahoo, "field 'yahooView' and method 'onYahooButtonClicked'");
    target.yahooView = view;
    viewYahoo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onYahooButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tos, "field 'tosView' and method 'onTosClicked'");
    target.tosView = Utils.castView(view, R.id.tos, "field 'tosView'", TextView.class);
    viewTos = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTosClicked();
      }
    });
    target.emailFrame = Utils.findRequiredViewAsType(source, R.id.email_frame, "field 'emailFrame'", ViewGroup.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    // clearView has a field but no click handler here, and it is typed as View only.
    target.clearView = Utils.findRequiredView(source, R.id.clear, "field 'clearView'");
    view = Utils.findRequiredView(source, R.id.login, "field 'loginView' and method 'onLoginClicked'");
    target.loginView = Utils.castView(view, R.id.login, "field 'loginView'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_login, "field 'previousLoginView' and method 'onPreviousLoginClicked'");
    target.previousLoginView = Utils.castView(view, R.id.previous_login, "field 'previousLoginView'", TextView.class);
    viewPreviousLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviousLoginClicked();
      }
    });
    target.groupMemberAccountView = Utils.findRequiredViewAsType(source, R.id.group_member_account, "field 'groupMemberAccountView'", TextView.class);

    // The dimension comes from the source view's context, so it follows that context's resources
    // and screen density.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension returns the pixel size of 1dp, so dp*32 is a 32dp offset in pixels.
    target.dp = res.getDimension(R.dimen.dp);
  }

  /**
   * Call this only after the activity no longer uses its views: afterwards every view field on the
   * target is null, while dp keeps its value.
   */
  @Override
  public void unbind() {
    QuickStartActivity target = this.target;
    // A second unbind throws. target is cleared first, so any later call detects the repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoView = null;
    target.scrollView = null;
    target.subtitle1View = null;
    target.subtitle2View = null;
    target.buttonsLayout = null;
    target.progressLayout = null;
    target.helpView = null;
    target.microsoftView = null;
    target.googleView = null;
    target.yahooView = null;
    target.tosView = null;
    target.emailFrame = null;
    target.emailView = null;
    target.clearView = null;
    target.loginView = null;
    target.previousLoginView = null;
    target.groupMemberAccountView = null;

    // Setting each listener to null drops the anonymous listener, which captures target, so the
    // views stop holding a reference to the activity.
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewMicrosoft.setOnClickListener(null);
    viewMicrosoft = null;
    viewGoogle.setOnClickListener(null);
    viewGoogle = null;
    viewYahoo.setOnClickListener(null);
    viewYahoo = null;
    viewTos.setOnClickListener(null);
    viewTos = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewPreviousLogin.setOnClickListener(null);
    viewPreviousLogin = null;
  }
}
