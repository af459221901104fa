/*
 * Sets the title and url extras on its own launch intent before HtmlViewerActivity.onCreate reads
 * them, so callers need to pass no extras.
 */
package jp.calvavo.thebcm.setting;

import android.content.Intent;
import android.os.Bundle;

import jp.calvavo.thebcm.R;

/**
 * The scanner help page (assets/help/scanner_android.html), opened from the scanner setting menu.
 */
public class ScannerHelpActivity extends HtmlViewerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These must be in place before super.onCreate, which reads them from getIntent().
		getIntent().putExtra(Intent.EXTRA_TITLE, getString(R.string.title_scanner_help));
		getIntent().putExtra("url", "file:///android_asset/help/scanner_android.html");
		super.onCreate(savedInstanceState);
	}
}
