/*
 * Edits a mail template stored in the "mail_template.xml" preferences, where three flags choose
 * whether company, assignment and name lines come before the free text. The activity writes each
 * flag as soon as its box changes and writes the text on every onPause, and it previews the result
 * with placeholder lines. buildMailText reads the same keys to build the real text for a card.
 * Both sides default every flag to true and the text to template_default, so an unset template
 * behaves as if all lines were on.
 */
package jp.calvavo.thebcm.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.Utils;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;

public class TemplateActivity extends AppCompatActivity {
	private CheckBox companyCheckBox;
	private CheckBox assignCheckBox;
	private CheckBox nameCheckBox;
	private EditText templateEdit;
	private TextView previewView;
	
	private SharedPreferences prefs;
	
	/**
	 * Static so other screens can build text without this activity. For example, with all flags
	 * on, company "Alpha", assignment "Sales", a non-empty formatted name N and a null prefix, the
	 * result is "Alpha\nSales\nN " plus the default prefix and "\n", then the template text. An
	 * empty company or assignment is skipped even when its flag is on, and an empty prefix is
	 * appended as is.
	 */
	public static String buildMailText(Context context, Card card) {
		SharedPreferences prefs = context.getSharedPreferences("mail_template.xml", MODE_PRIVATE);
		StringBuffer sb = new StringBuffer();
		if (prefs.getBoolean("templateCompany", true) && !Utils.isNullOrEmpty(card.getCname())) {
			sb.append(card.getCname());
			sb.append('\n');
		}
		if (prefs.getBoolean("templateAssign", true) && !Utils.isNullOrEmpty(card.getAssign())) {
			sb.append(card.getAssign());
			sb.append('\n');
		}
		String name = Utils.formatNameWithSpace(card.getLname(), card.getFname(), card.getNameorder());
		if (prefs.getBoolean("templateName", true) && name.length() >= 1) {
			sb.append(name);
			sb.append(' ');
			if (card.getPrefix() != null) {
				sb.append(card.getPrefix());
			} else {
				sb.append(context.getString(R.string.default_prefix));
			}
			sb.append('\n');
		}
		sb.append(prefs.getString("templateText", context.getString(R.string.template_default)));
		return sb.toString();
	}
	
	/**
	 * A tap anywhere on the row goes through performClick, so it takes the same path as a tap on
	 * the box. The initial setChecked runs before the listener is attached, so loading does not
	 * write anything.
	 */
	private void bindTemplateCheckBox(int rowId, int checkId, final String key) {
		View row = findViewById(rowId);
		final CheckBox checkBox = findViewById(checkId);
		checkBox.setChecked(prefs.getBoolean(key, true));
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				checkBox.performClick();
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key, checked);
				// commit writes synchronously, so buildMailText sees the new flag straight away.
				editor.commit();
				updatePreview(templateEdit.getText().toString());
			}
		});		
	}
	
	/**
	 * Builds the preview from placeholder strings and the current box states, not from real card
	 * data.
	 */
	private void updatePreview(String text) {
		StringBuffer sb = new StringBuffer();
		if (companyCheckBox.isChecked()) {
			sb.append(getString(R.string.preview_to_company));
			sb.append('\n');
		}
		if (assignCheckBox.isChecked()) {
			sb.append(getString(R.string.preview_to_assign));
			sb.append('\n');
		}
		if (nameCheckBox.isChecked()) {
			sb.append(getString(R.string.preview_to_name));
			sb.append('\n');
		}
		sb.append(text);
		previewView.setText(sb.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

		prefs = getSharedPreferences("mail_template.xml", MODE_PRIVATE);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		View scrollView = findViewById(R.id.scroll);
		Utils.noOp(scrollView);
		
		companyCheckBox = findViewById(R.id.company_checkbox);
		assignCheckBox = findViewById(R.id.assign_checkbox);
		nameCheckBox = findViewById(R.id.name_checkbox);
		templateEdit = findViewById(R.id.text);
		previewView = findViewById(R.id.preview);

		bindTemplateCheckBox(R.id.company, R.id.company_checkbox, "templateCompany");
		bindTemplateCheckBox(R.id.assign, R.id.assign_checkbox, "templateAssign");
		bindTemplateCheckBox(R.id.name, R.id.name_checkbox, "templateName");
		
		// The watcher is attached after the saved text is loaded, so loading does not trigger it;
		// the explicit call at the end draws the first preview.
		templateEdit.setText(prefs.getString("templateText", getString(R.string.template_default)));
		templateEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updatePreview(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		updatePreview(templateEdit.getText().toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("templateText", templateEdit.getText().toString());
		editor.commit();
	}
}
