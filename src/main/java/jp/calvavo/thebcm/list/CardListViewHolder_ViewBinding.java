package jp.calvavo.thebcm.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.list.thumbnail.ThumbnailView;

import binding.ViewBinder;

/**
 * Fills every field of a CardListViewHolder from one row view. Each id must exist in the row
 * layout with a view of the declared type. Colors are resolved once per row as ARGB ints through
 * ContextCompat.getColor, so binding code can apply them without further resource lookups.
 */
public class CardListViewHolder_ViewBinding implements Unbinder {
  private CardListViewHolder target;

  public CardListViewHolder_ViewBinding(CardListViewHolder target, View source) {
    this.target = target;

    target.indexView = ViewBinder.findRequiredViewAs(source, R.id.index, "field 'indexView'", TextView.class);
    target.cardView = ViewBinder.findRequiredView(source, R.id.card, "field 'cardView'");
    target.progressView = ViewBinder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.limitView = ViewBinder.findRequiredViewAs(source, R.id.limit, "field 'limitView'", TextView.class);
    target.nameView = ViewBinder.findRequiredViewAs(source, R.id.name, "field 'nameView'", TextView.class);
    target.companyView = ViewBinder.findRequiredViewAs(source, R.id.company, "field 'companyView'", TextView.class);
    target.thumbnailView = ViewBinder.findRequiredViewAs(source, R.id.thumbnail, "field 'thumbnailView'", ThumbnailView.class);
    target.checkView = ViewBinder.findRequiredViewAs(source, R.id.check, "field 'checkView'", CardCheckView.class);
    target.shareView = ViewBinder.findRequiredView(source, R.id.share, "field 'shareView'");
    target.manpowerView = ViewBinder.findRequiredViewAs(source, R.id.manpower, "field 'manpowerView'", TextView.class);
    Context context = source.getContext();
    target.checkCardBackground = ContextCompat.getColor(context, R.color.check_card_background);
    target.manpowerRed = ContextCompat.getColor(context, R.color.manpower_red);
    target.manpowerBlue = ContextCompat.getColor(context, R.color.manpower_blue);
    target.manpowerGray = ContextCompat.getColor(context, R.color.manpower_gray);
  }
}
