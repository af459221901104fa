/*
 * Binds TutorialFragment's image and text views from an inflated page and loads
 * tutorial_descriptions from that view's resources. The two image views are required and throw
 * when missing. descriptionView is optional and stays null if the layout lacks it.
 */
package jp.calvavo.thebcm.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  private TutorialFragment target;

  public TutorialFragment_ViewBinding(TutorialFragment target, View source) {
    this.target = target;

    target.centerImageView = Utils.findRequiredViewAsType(source, R.id.center_image, "field 'centerImageView'", ImageView.class);
    target.descriptionView = Utils.findOptionalViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
    target.bottomImageView = Utils.findRequiredViewAsType(source, R.id.bottom_image, "field 'bottomImageView'", ImageView.class);
    target.descriptions = source.getContext().getResources().getStringArray(R.array.tutorial_descriptions);
  }

  @Override
  public void unbind() {
    // Clears only the view fields, so descriptions stays set; a second call throws.
    TutorialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.centerImageView = null;
    target.descriptionView = null;
    target.bottomImageView = null;
  }
}
