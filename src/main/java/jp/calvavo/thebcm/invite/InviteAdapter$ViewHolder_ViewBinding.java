/*
 * Fills the five view fields of an InviteAdapter.ViewHolder from an inflated invite_item row, and
 * clears them on unbind.
 */
package jp.calvavo.thebcm.invite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class InviteAdapter$ViewHolder_ViewBinding implements Unbinder {

    private InviteAdapter.ViewHolder target;

    public InviteAdapter$ViewHolder_ViewBinding(InviteAdapter.ViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType looks up the id and casts it to the given class, so a layout
        // without the id or with a different view type fails here.
        target.contactView = Utils.findRequiredViewAsType(source, R.id.contact, "field 'contactView'", ViewGroup.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
        // Progress and limit are only shown or hidden, so plain View lookups without a cast are
        // enough.
        target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.limitView = Utils.findRequiredView(source, R.id.limit, "field 'limitView'");
    }

    @Override
    public void unbind() {
        InviteAdapter.ViewHolder target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactView = null;
        target.nameView = null;
        target.emailView = null;
        target.progressView = null;
        target.limitView = null;
    }

}
