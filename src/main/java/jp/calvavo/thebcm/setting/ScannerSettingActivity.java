/*
 * Settings screen where the user picks one scanner type from radio buttons, and each newly checked
 * button writes its value to AppPreferences at once. One option has an address sub-setting.
 * Clicking it opens a menu dialog that either clears the stored address for automatic mode or
 * opens a second dialog for typing one, and the detail rows below the radios show the stored
 * choice. Every onResume disables the options ScannerCapabilities reports as unavailable, and
 * moves a checked one back to "none". The toolbar menu opens the scanner help screen.
 */
package jp.calvavo.thebcm.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import scanner.ScannerCapabilities;

import app.common.Utils;
import app.db.AppPreferences;

import jp.calvavo.thebcm.R;

import error.ErrorHandler;
import scanner.ScannerException;

public class ScannerSettingActivity extends AppCompatActivity {

	/**
	 * Initialized in onCreate and queried on every onResume.
	 */
	private ScannerCapabilities scannerCapabilities = new ScannerCapabilities();
	private ErrorHandler errorHandler = new ErrorHandler();
	/**
	 * Created in onCreate; every listener reads and writes the stored scanner choice through it.
	 */
	private AppPreferences scannerPreferences;
	
	/**
	 * Both dialogs are built at the end of onCreate. The listeners that show them can only run
	 * later, so the fields are set by then.
	 */
	private AlertDialog brotherMenuDialog;
	private AlertDialog ipAddressDialog;
	/**
	 * Field in the address dialog, filled with the stored address once in onCreate.
	 */
	private EditText ipAddressEdit;
	
	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.no)
	RadioButton noButton;
	@BindView(R.id.epson)
	RadioButton epsonButton;
	@BindView(R.id.canon)
	RadioButton canonButton;
	@BindView(R.id.pfu)
	RadioButton pfuButton;
	@BindView(R.id.brother)
	RadioButton brotherButton;
	@BindView(R.id.dummy)
	RadioButton dummyButton;
	
	@BindView(R.id.subtitle_detail_setting)
	TextView subtitleDetailSettingView;
	@BindView(R.id.detail_setting)
	TextView brotherSettingView;
	
	private void openHelp() {
		startActivity(new Intent(this, ScannerHelpActivity.class));
	}
	
	/**
	 * Stores the text exactly as typed. If the setter throws ScannerException, the error is shown
	 * to the user. The detail rows are refreshed in either case.
	 */
	private void saveIpAddress() {
		String address = ipAddressEdit.getText().toString();
		try {
			scannerPreferences.setBrotherIp(address);
		} catch (ScannerException ex) {
			errorHandler.showError(this, ex);
		}
		updateBrotherSetting();		
	}
	
	/**
	 * The detail rows appear only while the stored scanner has the address setting. An empty
	 * stored address shows the automatic-mode summary; otherwise the address itself is shown.
	 */
	private void updateBrotherSetting() {
		if ("brother".equals(scannerPreferences.getScanner())) {
			subtitleDetailSettingView.setVisibility(View.VISIBLE);
			brotherSettingView.setVisibility(View.VISIBLE);
			if (scannerPreferences.getBrotherIp().length() == 0) {
				brotherSettingView.setText(R.string.summary_brother_auto);
			} else {
				brotherSettingView.setText(scannerPreferences.getBrotherIp());
			}
		} else {
			subtitleDetailSettingView.setVisibility(View.GONE);
			brotherSettingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_setting);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		scannerPreferences = new AppPreferences(this);
		scannerCapabilities.initialize(this);
		
		// The stored value picks the initially checked button, and any unrecognized value falls
		// back to "none". It is checked before the listeners are attached, so this does not write
		// the preference back.
		String scanner = scannerPreferences.getScanner();
		RadioButton button;
		if (scanner.equals("pfu")) {
			button = pfuButton;
		} else if (scanner.equals("epson")) {
			button = epsonButton;
		} else if (scanner.equals("canon")) {
			button = canonButton;
		} else if (scanner.equals("brother")) {
			button = brotherButton;
		} else if (scanner.equals("dummy")) {
			button = dummyButton;
		} else {
			button = noButton;
		}
		button.setChecked(true);
		
		// Each listener writes only when its button becomes checked; the button losing its check
		// fires with false and is ignored.
		noButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					scannerPreferences.setScanner("no");
				}
			}
		});
		
		epsonButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					scannerPreferences.setScanner("epson");
				}
			}
		});
		
		canonButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					scannerPreferences.setScanner("canon");
				}
			}
		});
		
		pfuButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					scannerPreferences.setScanner("pfu");
				}
			}
		});
		
		brotherButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					scannerPreferences.setScanner("brother");
				}
			}
		});
		
		// Starts hidden.
		dummyButton.setVisibility(View.GONE);
		dummyButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					scannerPreferences.setScanner("dummy");
				}
			}
		});
		
		// A click on any of these refreshes the detail rows. CompoundButton toggles before calling
		// onClick, so the new choice is already stored when the refresh runs. The address option
		// is left out because its click opens the menu dialog instead.
		RadioButton[] scannerButtons = new RadioButton[] {
			noButton, epsonButton, canonButton, pfuButton, dummyButton,
		};
		for (int i = 0; i < scannerButtons.length; i++) {
			scannerButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					updateBrotherSetting();
				}
			});
		}
		
		// Opens the menu even when this option was already checked; the rows refresh once a dialog
		// choice is made.
		brotherButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				brotherMenuDialog.show();
			}
		});
		
		// A long press on "none" reveals the hidden dummy scanner option
		if (Utils.isBetaVersion(this)) {
			noButton.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					dummyButton.setVisibility(View.VISIBLE);
					return true;
				}
			});
		}
		
		// First refresh, after the initial check is in place.
		updateBrotherSetting();
		
		AlertDialog.Builder brotherMenuBuilder = new AlertDialog.Builder(this);
		brotherMenuBuilder.setTitle(R.string.title_brother_setting_am);
		brotherMenuBuilder.setMessage(R.string.message_brother_setting_am);
		// The automatic choice clears the stored address, which the detail row then shows as the
		// automatic summary.
		brotherMenuBuilder.setPositiveButton(R.string.summary_brother_auto, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				scannerPreferences.clearBrotherIp();
				updateBrotherSetting();
			}
		});
		// The manual choice moves on to the address dialog.
		brotherMenuBuilder.setNegativeButton(R.string.summary_brother_manual, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ipAddressDialog.show();
			}
		});
		brotherMenuDialog = brotherMenuBuilder.create();
		
		AlertDialog.Builder ipAddressBuilder = new AlertDialog.Builder(this);
        ipAddressBuilder.setTitle(R.string.title_ip_address);
        View ipAddressView = getLayoutInflater().inflate(R.layout.brother_ipaddress, null);
        ipAddressEdit = ipAddressView.findViewById(R.id.ip_address);
        ipAddressBuilder.setView(ipAddressView);
        ipAddressBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveIpAddress();
			}
        });
        ipAddressDialog = ipAddressBuilder.create();
        // Outside taps do not cancel, but the back key does, and cancelling returns the user to
        // the menu dialog.
        ipAddressDialog.setCanceledOnTouchOutside(false);
        ipAddressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				brotherMenuDialog.show();
			}        	
        });
        // Keeps the keyboard up whenever the address dialog has focus.
        ipAddressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ipAddressEdit.setText(scannerPreferences.getBrotherIp());
        ipAddressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The Done key saves just as the OK button does.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveIpAddress();
					return true;
				} else {
					return false;
				}
			}
		});
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_scanner_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the home item reports itself handled; help opens its screen but returns false.
		switch (item.getItemId()) {
		case R.id.help:
			openHelp();
			break;
		case android.R.id.home:
			finish();
			result = true;
			break;
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Each unavailable option is unchecked in favour of "none", whose listener stores "no",
		// before the option is disabled. Available options are re-enabled on every resume.
		if (scannerCapabilities.isEpsonAvailable()) {
			epsonButton.setEnabled(true);
		} else {
			if (epsonButton.isChecked()) {
				noButton.setChecked(true);
			}
			epsonButton.setEnabled(false);
		}
		
		if (scannerCapabilities.isCanonAvailable()) {
			canonButton.setEnabled(true);
		} else {
			if (canonButton.isChecked()) {
				noButton.setChecked(true);
			}
			canonButton.setEnabled(false);
		}
		
		if (scannerCapabilities.isPfuAvailable()) {
			pfuButton.setEnabled(true);
		} else {
			if (pfuButton.isChecked()) {
				noButton.setChecked(true);
			}
			pfuButton.setEnabled(false);
		}
	}
}
