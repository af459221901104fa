/*
 * Wires PhoneCallGuideActivity's five view fields, three click handlers and two strings. Each
 * clickable view is also kept in a field of its own so unbind can detach its listener. The
 * listeners are ButterKnife debouncing ones, which drop a repeat click that comes right after the
 * first. unbind can run once: the target is cleared first, so a second call throws
 * IllegalStateException.
 */
package jp.calvavo.thebcm.phone;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhoneCallGuideActivity_ViewBinding implements Unbinder
{
  private PhoneCallGuideActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View viewPermission;

  private View viewNotUse;

  private View viewUse;

  public PhoneCallGuideActivity_ViewBinding(final PhoneCallGuideActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.permissionFrame = Utils.findRequiredViewAsType(source, R.id.permission_frame, "field 'permissionFrame'", ViewGroup.class);
    // One lookup serves both the field and the method; the description names both for the error
    // message if the id is missing.
    View view = Utils.findRequiredView(source, R.id.permission, "field 'permissionView' and method 'onPermissionClick'");
    target.permissionView = Utils.castView(view, R.id.permission, "field 'permissionView'", Button.class);
    viewPermission = view;
    // Clicks forward to the activity method named in its @OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermissionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.not_use, "field 'notUseView' and method 'onNotUseClick'");
    target.notUseView = Utils.castView(view, R.id.not_use, "field 'notUseView'", TextView.class);
    this.viewNotUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotUseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.use, "field 'useView' and method 'onUseClick'");
    target.useView = Utils.castView(view, R.id.use, "field 'useView'", Button.class);
    viewUse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseClick();
      }
    });

    // Strings come from the source view's context resources and use the same ids as the BindString
    // annotations.
    Resources res = source.getContext().getResources();
    target.newFunction = res.getString(R.string.new_function);
    target.title = res.getString(R.string.title_phone_call_guide);
  }

  @Override
  public void unbind() {
    PhoneCallGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.permissionFrame = null;
    target.permissionView = null;
    target.notUseView = null;
    target.useView = null;
    target.newFunction = null;
    target.title = null;

    // Listeners are detached after the fields are nulled, and then the held views are dropped.
    viewPermission.setOnClickListener(null);
    viewPermission = null;
    viewNotUse.setOnClickListener(null);
    viewNotUse = null;
    viewUse.setOnClickListener(null);
    viewUse = null;
  }
}
