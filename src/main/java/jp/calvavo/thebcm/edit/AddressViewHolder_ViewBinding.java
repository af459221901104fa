package jp.calvavo.thebcm.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import app.common.Utils;

import jp.calvavo.thebcm.R;

public class AddressViewHolder_ViewBinding implements Unbinder {
  private AddressViewHolder holder;

  /**
   * Fills the holder's fields from views found under source; reached through ButterKnife.bind in
   * EditCardActivity.bindAddressLayout.
   */
  public AddressViewHolder_ViewBinding(AddressViewHolder holder, View source) {
    this.holder = holder;

    holder.separatorView = Utils.e(source, R.id.separator, "field 'separatorView'", TextView.class);
    holder.skypeLayout = Utils.e(source, R.id.skype_layout, "field 'skypeLayout'", ViewGroup.class);
    // The order here fixes the list indices that EditCardActivity uses to read and fill an
    // address: 0 place, 1 zip, 2 to 5 region, city, street, building, 6 to 8 tel, cell phone,
    // extension, 9 fax, 10 email, 11 url, 12 skype. Reordering shifts every address field.
    holder.editTexts = Utils.g(new EditText[] {
        Utils.e(source, R.id.place, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.zip, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.region, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.city, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.street, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.building, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.tel, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.cell_phone, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.extention, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.fax, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.email, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.url, "field 'editTexts'", EditText.class),
        Utils.e(source, R.id.skype, "field 'editTexts'", EditText.class)
    });
  }

}
