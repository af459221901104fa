/*
 * Base for settings screens: it places the subclass's preference fragment into the activity_pref
 * layout under a toolbar action bar, and sends both the system back key and the toolbar up button
 * to the subclass's goBack.
 */
package app.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.calvavo.thebcm.R;

public abstract class PrefActivity extends AppCompatActivity {

	/**
	 * Called only on first creation, so it must return a new fragment each time.
	 */
	protected abstract PreferenceFragment createPreferenceFragment();

	protected abstract void goBack();
	
	@Override
	public void onBackPressed() {
		// The default back handling is not called, so goBack alone decides how the screen is left.
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_pref);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		// The action bar is non-null here because the toolbar was set as the action bar just
		// before.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);

		// On recreation the fragment manager restores the fragment tagged "pref" itself.
		if (savedInstanceState == null) {
			this.getFragmentManager().beginTransaction().add(R.id.pref_fragment, this.createPreferenceFragment(), "pref").commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret;
		
		//noinspection SimplifiableIfStatement
		if (item.getItemId() == android.R.id.home) {
			
			this.goBack();
			ret = true;
			
		} else {
			
			ret = false;
			
		}
		
		return ret;
	}
}
