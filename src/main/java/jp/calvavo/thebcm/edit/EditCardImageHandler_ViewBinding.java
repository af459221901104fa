/*
 * Connects the handler's view fields and click methods to the layout. The constructor looks up
 * each view by id, stores it in the target and, for clickable views, installs a listener that
 * calls the matching handler method. The clickable views are also kept here so that unbind can
 * detach their listeners and clear the target's fields.
 */
package jp.calvavo.thebcm.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;
import jp.calvavo.zli.ZLImageView;

public class EditCardImageHandler_ViewBinding implements Unbinder {
  private EditCardImageHandler target;

  /**
   * These are kept apart from the target's fields because unbind nulls those first but still needs
   * these views to remove their listeners.
   */
  private View imageClickView;
  private View loadClickView;
  private View backsideClickView;
  private View rotateClickView;
  private View deleteClickView;
  private View editRotateClickView;

  /**
   * findRequiredView throws when an id is absent from source, and its message names the field and
   * method given here. A layout that drops any of these ids therefore fails at bind time rather
   * than on first use.
   */
  public EditCardImageHandler_ViewBinding(final EditCardImageHandler target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.image, "field 'imageView'", ZLImageView.class);
    imageClickView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before its reset, posted
    // to the main thread, has run. A double tap therefore cannot queue two rotations or two loads.
    imageClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick();
      }
    });
    // Views without click methods are looked up and cast in one step.
    target.imageMenu = Utils.findRequiredViewAsType(source, R.id.image_menu, "field 'imageMenu'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.load_image, "field 'loadView' and method 'onLoadBackImageClick'");
    target.loadView = view;
    loadClickView = view;
    loadClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoadBackImageClick();
      }
    });
    target.sideView = Utils.findRequiredViewAsType(source, R.id.side, "field 'sideView'", TextView.class);
    target.loadIconView = Utils.findRequiredViewAsType(source, R.id.load_image_icon, "field 'loadIconView'", ImageView.class);
    target.noImageView = Utils.findRequiredViewAsType(source, R.id.no_image, "field 'noImageView'", TextView.class);
    target.progressView = Utils.findRequiredView(source, R.id.image_progress, "field 'progressView'");
    target.cardImageControls = Utils.findRequiredViewAsType(source, R.id.card_image_controls, "field 'cardImageControls'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.backside, "field 'backsideView' and method 'onBackSideClick'");
    target.backsideView = view;
    backsideClickView = view;
    backsideClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackSideClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate, "field 'rotateView' and method 'onRotateClick'");
    target.rotateView = view;
    rotateClickView = view;
    rotateClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRotateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'deleteView' and method 'onDeleteClick'");
    target.deleteView = view;
    deleteClickView = view;
    deleteClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_rotate, "field 'editRotateView' and method 'onEditRotateClick'");
    target.editRotateView = view;
    editRotateClickView = view;
    editRotateClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditRotateClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditCardImageHandler target = this.target;
    // Clearing target right after this check makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.imageMenu = null;
    target.loadView = null;
    target.sideView = null;
    target.loadIconView = null;
    target.noImageView = null;
    target.progressView = null;
    target.cardImageControls = null;
    target.backsideView = null;
    target.rotateView = null;
    target.deleteView = null;
    target.editRotateView = null;

    // Removing the listeners stops these views from holding a reference to the handler.
    imageClickView.setOnClickListener(null);
    imageClickView = null;
    loadClickView.setOnClickListener(null);
    loadClickView = null;
    backsideClickView.setOnClickListener(null);
    backsideClickView = null;
    rotateClickView.setOnClickListener(null);
    rotateClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    editRotateClickView.setOnClickListener(null);
    editRotateClickView = null;
  }
}
