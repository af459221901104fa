/*
 * Butter Knife binding for CardListFragment: the constructor looks up the list, pinned-header and
 * snack-bar views in the inflated root, failing on a missing or mistyped view, then reads the dp
 * dimension and the message string. unbind clears the three view fields.
 */
package jp.calvavo.thebcm.list;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class CardListFragment_ViewBinding implements Unbinder {
  private CardListFragment target;

  public CardListFragment_ViewBinding(CardListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.remainIndexView = Utils.findRequiredViewAsType(source, R.id.remain_index, "field 'remainIndexView'", TextView.class);
    target.snackBarView = Utils.findRequiredViewAsType(source, R.id.snack_bar, "field 'snackBarView'", TextView.class);
    Resources res = source.getContext().getResources();
    target.dp = res.getDimension(R.dimen.dp);
    target.messageDoNotCheck = res.getString(R.string.message_do_not_check);
  }

  @Override
  public void unbind() {
    CardListFragment target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.remainIndexView = null;
    target.snackBarView = null;
  }
}
