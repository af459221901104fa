/*
 * Holds the views of one address block: a heading, the Skype row and thirteen text fields whose
 * list order is the index order that the edit screen uses to fill and read an address.
 */
package jp.calvavo.thebcm.edit;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import java.util.List;

import jp.calvavo.thebcm.R;

public class AddressViewHolder {
    @BindView(R.id.separator) TextView separatorView;
    @BindView(R.id.skype_layout) ViewGroup skypeLayout;
    @BindViews({R.id.place, R.id.zip, R.id.region, R.id.city, R.id.street, R.id.building, R.id.tel,
            R.id.cell_phone, R.id.extention, R.id.fax, R.id.email, R.id.url, R.id.skype})
    List<EditText> editTexts;
}
