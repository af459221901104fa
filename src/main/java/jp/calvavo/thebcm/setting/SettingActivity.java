/*
 * Preference-screen activity showing the settings fragment. On going back it returns RESULT_OK if
 * the fragment tagged "pref" reports changes and RESULT_CANCELED if it does not, and it sets no
 * result when that fragment is not found.
 */
package jp.calvavo.thebcm.setting;

import android.app.Activity;
import android.preference.PreferenceFragment;

import app.preference.ChangeTrackingFragment;
import app.preference.PrefActivity;
import app.preference.SettingFragment;

public class SettingActivity extends PrefActivity {

	@Override
	protected PreferenceFragment createPreferenceFragment() {
		return new SettingFragment();
	}
	
	@Override
	protected void goBack() {
		// The cast assumes the fragment added under the "pref" tag is a ChangeTrackingFragment.
		ChangeTrackingFragment fragment =
				(ChangeTrackingFragment)getFragmentManager().findFragmentByTag("pref");
		if (fragment != null) {
			setResult(fragment.isUpdated() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		}
		finish();
	}
}
