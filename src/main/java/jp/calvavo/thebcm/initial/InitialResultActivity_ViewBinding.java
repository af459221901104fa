package jp.calvavo.thebcm.initial;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import o1.d_2;

public class InitialResultActivity_ViewBinding implements Unbinder {
  private InitialResultActivity target;

  public InitialResultActivity_ViewBinding(InitialResultActivity target, View source) {
    this.target = target;

    // Fills the toolbar field that InitialResultActivity uses as its action bar and passes to
    // selection mode.
    target.toolbar = d_2.e(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }
}
