/*
 * Settings screen built from an XML preference resource. Some values live in AppPreferences (share
 * switch, scanner) and others in the default SharedPreferences (guide position, phone-call flags);
 * the static helpers read and write those keys with the same defaults the screen uses. Subscreens
 * are opened with startActivityForResult, and onActivityResult refreshes the matching summary by
 * request code. The updated flag records a share-switch change, is kept across recreation through
 * the saved state, and is reported by isUpdated.
 */
package app.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.common.Utils;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.phone.PhoneCallGuideActivity;
import jp.calvavo.thebcm.setting.ScannerSettingActivity;
import jp.calvavo.thebcm.setting.TemplateActivity;

import app.db.AppPreferences;

public class SettingFragment extends PreferenceFragment implements ChangeTrackingFragment {

	/**
	 * Runs before a choice from the dialog is saved; returning true skips both the save and the
	 * summary update.
	 */
	private interface ChangeInterceptor {
		boolean intercept(String key, String newValue);
	}

	/**
	 * Request codes, compared against requestCode in onActivityResult to pick which summary to
	 * refresh.
	 */
	private int requestScanner = 1;
	private int requestReserved = 2;
	private int requestPhoneGuide = 3;

	/**
	 * Set to true only by the share switch and never reset to false within this class.
	 */
	private boolean updated = false;
	private static String updatedKey = "updated";

	/**
	 * Bound to the looper of the thread that creates the fragment; the delayed second dummy
	 * broadcast runs there.
	 */
	private Handler handler = new Handler();

	private AppPreferences settingsStore;

	/**
	 * Kept so that a second dialog is not opened while one is showing, and so the item handler can
	 * dismiss it.
	 */
	private AlertDialog choiceDialog;

	private void startPhoneCallGuide() {
		Intent intent = new Intent(getActivity(), PhoneCallGuideActivity.class);
		startActivityForResult(intent, requestPhoneGuide);
	}

	@Override
	public boolean isUpdated() {
		return updated;
	}
	
	private void startScannerSetting() {
		Intent intent = new Intent(getActivity(), ScannerSettingActivity.class);
		startActivityForResult(intent, requestScanner);
	}
	
	private void startTemplate() {
		Intent intent = new Intent(getActivity(), TemplateActivity.class);
		startActivity(intent);		
	}

	/**
	 * Simulates a call with two DUMMY_PHONE_STATE broadcasts: RINGING with a placeholder number
	 * now, then OFFHOOK 5000 ms later.
	 */
	private void sendDummyPhoneCall() {
		Intent intent = new Intent("DUMMY_PHONE_STATE");
		intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "00-0000-0000");
		getActivity().sendBroadcast(intent);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("DUMMY_PHONE_STATE");
				intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
				Context context = getActivity();
				// The fragment may be detached by the time the delay ends, in which case
				// getActivity returns null and the broadcast is skipped.
				if (context != null) {
					context.sendBroadcast(intent);
				}
			}
		}, 5000);
	}

	/**
	 * The default "left" matches the default given in showGuidePositionDialog and the check in
	 * updateGuidePositionSummary.
	 */
	public static String getGuidePosition(Context context) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getString("guidePosition", "left");
	}

	public static boolean isGuideShown(Context context) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getBoolean("guideShow", true);
	}

	public static boolean isPhoneCall(Context context) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getBoolean("phoneCall", false);
	}

	public static boolean isPhoneCallGuide(Context context) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getBoolean("phoneCallGuide", false);
	}
	
	public static void setPhoneCall(Context context, boolean enabled) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean("phoneCall", enabled);
		// phoneCallGuide is written as true whether calls are being enabled or disabled.
		editor.putBoolean("phoneCallGuide", true);
		// commit writes synchronously, so both flags are stored before the call service is
		// toggled.
		editor.commit();

		Utils.toggleCallService(context, enabled);
	}

	/**
	 * values, entries and summaries are parallel arrays: the tapped index picks the stored value,
	 * the label shown and the new summary.
	 */
	private void showChoiceDialog(int titleId, final String key, String defaultValue, int valuesId, int entriesId, int summariesId, final ChangeInterceptor interceptor) {
		if (choiceDialog != null && choiceDialog.isShowing()) {
			return;
		}

		// A null interceptor is replaced by one that always returns false, so every choice is
		// saved.
		final ChangeInterceptor realInterceptor = interceptor != null ? interceptor : new ChangeInterceptor() {
			@Override
			public boolean intercept(String key, String newValue) {
				return false;
			}
		};

		final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getActivity());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final String[] values = getResources().getStringArray(valuesId);
		final String[] entries = getResources().getStringArray(entriesId);
		final String[] summaries = getResources().getStringArray(summariesId);

		// For example, a stored "right" with values {"left", "right"} stops the loop at 1, so that
		// row starts checked.
		String value = data.getString(key, defaultValue);
		// ends at values.length when the stored value is not in the list
		int select;
		for (select = 0; select < values.length; select++) {
			if (values[select].equals(value)) {
				break;
			}
		}

		builder.setTitle(titleId);
		builder.setSingleChoiceItems(entries, select, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A single-choice list does not close the dialog on a tap, so it is dismissed here
				// before anything else.
				choiceDialog.dismiss();

				String newValue = values[which];

				if (realInterceptor.intercept(key, newValue)) {
					return;
				}

				SharedPreferences.Editor editor = data.edit();
				editor.putString(key, newValue);
				// Written synchronously, so the summary set next matches what is stored.
				editor.commit();

				// The key must also be a preference on this screen, or the summary cannot be set.
				Preference pref = findPreference(key);
				pref.setSummary(summaries[which]);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		this.choiceDialog = builder.create();
		ListView lv = this.choiceDialog.getListView();
		lv.setSelector(R.drawable.list_item);

		this.choiceDialog.show();
	}

	private void showGuidePositionDialog() {
		showChoiceDialog(R.string.pref_guide_title_position, "guidePosition", "left", R.array.guide_position_entry_values, R.array.guide_position_entries, R.array.guide_position_summaries, null);
	}

	/**
	 * Any value other than "left", including "right", shows the right-side summary.
	 */
	private void updateGuidePositionSummary(Preference pref, String value) {
		int id;
		if (value.equals("left")) {
			id = R.string.pref_guide_summary_position_left;
		} else {
			id = R.string.pref_guide_summary_position_right;
		}
		pref.setSummary(id);
	}

	/**
	 * The summary is built from the stored scanner. "no" gives the no-scanner text, and a known
	 * brand gives its name followed by summary_scanner. For brother the auto or manual text is
	 * added in parentheses, depending on whether the stored IP is empty. An unknown value returns
	 * early and leaves the current summary as it is.
	 */
	private void updateScannerSummary() {
		Preference pref = this.findPreference("scanner");

		String scanner = this.settingsStore.getScanner();
		String summary = getString(R.string.summary_scanner);
		if ("no".equals(scanner)) {
			summary = getString(R.string.summary_no_scanner);
		} else {
			String prefix = "";
			if ("epson".equals(scanner)) {
				prefix = getString(R.string.scanner_epson) + summary;
			} else if ("canon".equals(scanner)) {
				prefix = getString(R.string.scanner_canon) + summary;
			} else if ("brother".equals(scanner)) {
				String mode;
				if (this.settingsStore.getBrotherIp().length() == 0) {
					mode = summary + "(" + getString(R.string.summary_brother_auto) + ")";
				} else {
					mode = summary + "(" + getString(R.string.summary_brother_manual) + ")";
				}

				prefix = getString(R.string.scanner_brother) + mode;
			} else if ("pfu".equals(scanner)) {
				prefix = getString(R.string.scanner_pfu) + summary;
			} else if ("dummy".equals(scanner)) {
				prefix = getString(R.string.scanner_dummy) + summary;
			} else {
				return;
			}

			summary = prefix;
		}

		pref.setSummary(summary);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner summary is refreshed for any result code, but the phone-call summary only on
		// RESULT_OK.
		if (requestCode == this.requestScanner) {
			updateScannerSummary();
		} else if (requestCode == this.requestPhoneGuide && resultCode == Activity.RESULT_OK) {
			updatePhoneCallSummary();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		this.settingsStore = new AppPreferences(getActivity());

		// settingsStore is created first and the resource is loaded before any findPreference call
		// below.
		addPreferencesFromResource(R.xml.setting);
		
		if (savedInstanceState != null) {
			// Brings back a share change made before the fragment was recreated, so isUpdated
			// still reports it.
			updated = savedInstanceState.getBoolean(updatedKey);
		}

		SwitchPreference sharePref = (SwitchPreference)this.findPreference("share");
		sharePref.setChecked(settingsStore.isShareEnabled());
		sharePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updated = true;
				// SwitchPreference passes a Boolean, and equals compares by value; returning true
				// lets the switch keep its new state.
				if (newValue.equals(new Boolean(true))) {
					settingsStore.setShareEnabled(true);
				} else {
					settingsStore.setShareEnabled(false);
				}
				return true;
			}
		});

		final Preference phoneCallPref = findPreference("phoneCall");
		updatePhoneCallSummary();

		// A tap opens the guide screen rather than flipping the flag; the summary is refreshed
		// when that screen returns RESULT_OK.
		phoneCallPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				startPhoneCallGuide();
				return true;
			}
		});		
		
		Preference scannerPref = this.findPreference("scanner");
		scannerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				startScannerSetting();
				return true;
			}
		});		
		
		Preference positionPref = findPreference("guidePosition");
		updateGuidePositionSummary(positionPref, getGuidePosition(getActivity()));
		positionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showGuidePositionDialog();
				return true;
			}
		});

		Preference templatePref = this.findPreference("template");
		templatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				startTemplate();
				return true;
			}
		});

		Preference debugPref = this.findPreference("phoneCallDebug");
		// Outside beta builds the debug entry is removed from the screen.
		if (!Utils.isBetaVersion(getActivity())) {
			this.getPreferenceScreen().removePreference(debugPref);
		}
		debugPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				sendDummyPhoneCall();
				return true;
			}
		});
		// Runs last, once settingsStore and the scanner preference are both available.
		this.updateScannerSummary();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		// Stores the flag under updatedKey, which onCreate reads back on recreation.
		outState.putBoolean(updatedKey, updated);
	}

	public void updatePhoneCallSummary() {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Preference phoneCallPref = findPreference("phoneCall");
		// Uses the same key and false default as isPhoneCall, so the summary agrees with that
		// helper.
		if (data.getBoolean("phoneCall", false)) {
			phoneCallPref.setSummary(R.string.use);
		} else {
			phoneCallPref.setSummary(R.string.not_use);
		}
	}
}
