package jp.calvavo.thebcm.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import app.common.Utils;

import jp.calvavo.thebcm.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  private TutorialFragment target;

  public TutorialFragment_ViewBinding(TutorialFragment target, View source) {
    this.target = target;

    target.centerImageView = Utils.e(source, R.id.center_image, "field 'centerImageView'", ImageView.class);
    target.descriptionView = Utils.c(source, R.id.description, "field 'descriptionView'", TextView.class);
    target.bottomImageView = Utils.e(source, R.id.bottom_image, "field 'bottomImageView'", ImageView.class);
    // The array is indexed by page position in TutorialFragment, so it needs at least seven
    // entries.
    target.descriptions = source.getContext().getResources().getStringArray(R.array.tutorial_descriptions);
  }
}
