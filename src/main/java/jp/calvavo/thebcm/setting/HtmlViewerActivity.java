/*
 * Builds the toolbar, applies the optional title, and either restores the WebView's saved history
 * or loads the page from the url extra. The back button steps back through page history before
 * closing, while the toolbar's up arrow closes the screen at once.
 */
package jp.calvavo.thebcm.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.calvavo.thebcm.R;

/**
 * Shows one page (usually a file:///android_asset/ page) under a toolbar. Extras:
 * Intent.EXTRA_TITLE (toolbar title) and "url" (the page).
 */
public class HtmlViewerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_viewer);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Without a title extra, the activity keeps its own title.
		String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}

		WebView webView = findViewById(R.id.web_view);
		// Links inside the page stay in this viewer.
		webView.setWebViewClient(new WebViewClient());
		// After recreation, the page and its history come from the bundle written in
		// onSaveInstanceState, so the url extra is not loaded again.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getIntent().getStringExtra("url"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		((WebView) findViewById(R.id.web_view)).saveState(outState);
	}

	@Override
	public void onBackPressed() {
		WebView webView = findViewById(R.id.web_view);
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlike the back button, the up arrow finishes directly and ignores the page history.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
