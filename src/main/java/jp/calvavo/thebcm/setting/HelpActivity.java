/*
 * Preference-screen activity that supplies the help fragment to its base class and simply finishes
 * when asked to go back.
 */
package jp.calvavo.thebcm.setting;

import android.preference.PreferenceFragment;

import app.preference.HelpFragment;
import app.preference.PrefActivity;

public class HelpActivity extends PrefActivity {

	@Override
	protected PreferenceFragment createPreferenceFragment() {
		return new HelpFragment();
	}

	@Override
	protected void goBack() {
		finish();
	}
}
