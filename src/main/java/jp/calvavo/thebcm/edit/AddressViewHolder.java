package jp.calvavo.thebcm.edit;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import java.util.List;

/**
 * Views of one address block; bindAddressLayout stores an instance as that layout's tag.
 */
public class AddressViewHolder {
    @BindView TextView separatorView;
    @BindView ViewGroup skypeLayout;
    @BindViews List<EditText> editTexts;
}
