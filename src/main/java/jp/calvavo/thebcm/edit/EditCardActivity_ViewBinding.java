/*
 * Wires an EditCardActivity to its layout: it looks up each required view under the source view
 * and stores it in the activity's fields. It also forwards the manpower switch's changes to
 * onManpowerChanged and loads the five bound strings from the context's resources. unbind reverses
 * this: it nulls those view fields and removes the switch listener. unbind can succeed only once
 * per binding.
 */
package jp.calvavo.thebcm.edit;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.calvavo.thebcm.R;

public class EditCardActivity_ViewBinding implements Unbinder {
  private EditCardActivity activity;
  private View view;

  public EditCardActivity_ViewBinding(EditCardActivity activity, View source) {
    this.activity = activity;

    // Every lookup is required, so a missing id fails with an IllegalStateException naming the
    // field or method, before the activity uses any view.
    activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    activity.groupView = Utils.findRequiredViewAsType(source, R.id.group, "field 'groupView'", TextView.class);
    activity.addressALayout = Utils.findRequiredViewAsType(source, R.id.address_a, "field 'addressALayout'", ViewGroup.class);
    activity.addressBLayout = Utils.findRequiredViewAsType(source, R.id.address_b, "field 'addressBLayout'", ViewGroup.class);
    activity.manpowerLayout = Utils.findRequiredViewAsType(source, R.id.manpower_layout, "field 'manpowerLayout'", ViewGroup.class);
    activity.correctCountView = Utils.findRequiredViewAsType(source, R.id.correct_count, "field 'correctCountView'", TextView.class);
    // The switch is looked up once for both the field and the listener, and kept in view so unbind
    // can remove the listener.
    View target = Utils.findRequiredView(source, R.id.manpower, "field 'manpowerView' and method 'onManpowerChanged'");
    activity.manpowerView = Utils.castView(target, R.id.manpower, "field 'manpowerView'", SwitchCompat.class);
    view = target;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.onManpowerChanged(isChecked);
      }
    });
    // All eight lookups are required, so the list always holds eight fields in the order lname to
    // cnamer that the activity reads by index.
    activity.editTexts = Utils.listFilteringNull(new EditText[] {
        Utils.findRequiredViewAsType(source, R.id.lname, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.lnamer, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.fname, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.fnamer, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.dep, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.title, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.cname, "field 'editTexts'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.cnamer, "field 'editTexts'", EditText.class)
    });

    // Strings are resolved once from the source view's context when the binding is made; unbind
    // leaves them set.
    Resources res = source.getContext().getResources();
    activity.titleRegister = res.getString(R.string.title_card_register);
    activity.titleEdit = res.getString(R.string.title_card_edit);
    activity.sideCorrectCount = res.getString(R.string.side_correct_count);
    activity.titleInputGroup = res.getString(R.string.title_input_group);
    activity.hintInputGroup = res.getString(R.string.hint_input_group);
  }

  @Override
  public void unbind() {
    EditCardActivity activity = this.activity;
    // The activity is taken into a local and the field is nulled first, so a second call finds
    // null and throws.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.toolbar = null;
    activity.scrollView = null;
    activity.groupView = null;
    activity.addressALayout = null;
    activity.addressBLayout = null;
    activity.manpowerLayout = null;
    activity.correctCountView = null;
    activity.manpowerView = null;
    activity.editTexts = null;

    ((CompoundButton) view).setOnCheckedChangeListener(null);
    view = null;
  }
}
