/*
 * Looks up R.id.list in the given source view and assigns it to InviteActivity.listView; unbind
 * clears it, and a second unbind throws IllegalStateException because the first one nulls the
 * target.
 */
package jp.calvavo.thebcm.invite;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class InviteActivity_ViewBinding implements Unbinder {

    private InviteActivity target;

    public InviteActivity_ViewBinding(InviteActivity target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        InviteActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }

}
