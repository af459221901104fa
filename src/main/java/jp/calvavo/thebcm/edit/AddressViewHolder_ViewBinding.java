/*
 * Fills an AddressViewHolder's fields from a given view tree and clears them again. The
 * constructor looks up the heading, the Skype row and the thirteen text fields under the source
 * view. unbind nulls the holder's view fields and can succeed only once per binding. The holder
 * keeps no view references after unbinding.
 */
package jp.calvavo.thebcm.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class AddressViewHolder_ViewBinding implements Unbinder {
  private AddressViewHolder holder;

  public AddressViewHolder_ViewBinding(AddressViewHolder holder, View source) {
    this.holder = holder;

    holder.separatorView = Utils.findRequiredViewAsType(source, R.id.separator, "field 'separatorView'", TextView.class);
    holder.skypeLayout = Utils.findRequiredViewAsType(source, R.id.skype_layout, "field 'skypeLayout'", ViewGroup.class);
    // Each lookup is required, so a missing id fails at once with an IllegalStateException that
    // names the field; listFilteringNull therefore keeps all thirteen fields in the array's order,
    // which matches the indices 0 to 12 that the holder's readers use.
    holder.editTexts = Utils.listFilteringNull(new EditText[] {
        Utils.findRequiredViewAsType(source, R.id.place, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.zip, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.region, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.city, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.street, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.building, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.tel, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.cell_phone, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.extention, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.fax, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.email, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.url, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.skype, "field 'editTexts'", EditText.class)
    });
  }

  @Override
  public void unbind() {
    // The holder is taken into a local and the field is nulled first, so a second unbind finds
    // null and throws.
    AddressViewHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    // Dropping these references lets the views be collected with their layout.
    holder.separatorView = null;
    holder.skypeLayout = null;
    holder.editTexts = null;
  }
}
