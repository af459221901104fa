/*
 * Fills a CardListViewHolder from one inflated row. Each view is looked up by id and must exist,
 * and the four colors are resolved from the row's context. unbind clears the view references and
 * throws if it is called twice.
 */
package jp.calvavo.thebcm.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.list.thumbnail.ThumbnailView;

import butterknife.internal.Utils;

public class CardListViewHolder_ViewBinding implements Unbinder {
  private CardListViewHolder target;

  public CardListViewHolder_ViewBinding(CardListViewHolder target, View source) {
    this.target = target;

    target.indexView = Utils.findRequiredViewAsType(source, R.id.index, "field 'indexView'", TextView.class);
    // cardView, progressView and shareView are bound as plain Views, so no type check is made for
    // them.
    target.cardView = Utils.findRequiredView(source, R.id.card, "field 'cardView'");
    target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.limitView = Utils.findRequiredViewAsType(source, R.id.limit, "field 'limitView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.companyView = Utils.findRequiredViewAsType(source, R.id.company, "field 'companyView'", TextView.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailView'", ThumbnailView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkView'", CardCheckView.class);
    target.shareView = Utils.findRequiredView(source, R.id.share, "field 'shareView'");
    target.manpowerView = Utils.findRequiredViewAsType(source, R.id.manpower, "field 'manpowerView'", TextView.class);
    Context context = source.getContext();
    // Colors are resolved once per holder through ContextCompat, so rows hold plain int values.
    target.checkCardBackground = ContextCompat.getColor(context, R.color.check_card_background);
    target.manpowerRed = ContextCompat.getColor(context, R.color.manpower_red);
    target.manpowerBlue = ContextCompat.getColor(context, R.color.manpower_blue);
    target.manpowerGray = ContextCompat.getColor(context, R.color.manpower_gray);
  }

  /**
   * Drops the holder's references to the row views. Colors are plain ints and stay.
   */
  @Override
  public void unbind() {
    CardListViewHolder target = this.target;
    // Clearing target first makes any later call fail here rather than touch a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indexView = null;
    target.cardView = null;
    target.progressView = null;
    target.limitView = null;
    target.nameView = null;
    target.companyView = null;
    target.thumbnailView = null;
    target.checkView = null;
    target.shareView = null;
    target.manpowerView = null;
  }
}
