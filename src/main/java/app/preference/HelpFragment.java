/*
 * Builds the help screen from an XML preference resource and gives each entry a click action: a
 * bundled asset opens in the in-app HTML viewer, an external page opens through an ACTION_VIEW
 * intent, or the tutorial or invite screen starts. The product-information entry instead shows a
 * dialog built once in onCreate and reused. The invite category is taken off the screen when no
 * Google refresh token is stored. Every click listener returns true so the click counts as
 * handled.
 */
package app.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AlertDialog;

import app.common.Utils;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.invite.InviteActivity;
import jp.calvavo.thebcm.setting.HtmlViewerActivity;
import jp.calvavo.thebcm.tutorial.TutorialActivity;

import app.db.AppPreferences;

public class HelpFragment extends PreferenceFragment  {

	/**
	 * Read once in onCreate, only to decide whether the invite category stays on the screen.
	 */
	private AppPreferences settingsStore;

	/**
	 * Created once in onCreate and shown again on each product-information tap, so its message is
	 * fixed for the life of the fragment.
	 */
	private AlertDialog productInfoDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findPreference call below, since the keys resolve only once the
		// hierarchy is loaded; a missing key would make the chained setOnPreferenceClickListener
		// call throw.
		addPreferencesFromResource(R.xml.help);

		this.settingsStore = new AppPreferences(getActivity());

		this.findPreference("manual").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A local asset path rather than a web address; openHtmlViewer hands it to the
				// in-app viewer with the manual title.
				openHtmlViewer(R.string.pref_manual, "file:///android_asset/help/help_android.html");
				return true;
			}
		});

		this.findPreference("faq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openFaq();
				return true;
			}
		});

        this.findPreference("onlineSupport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openOnlineSupport();
				return true;
			}
		});

		this.findPreference("invite").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference pref) {
				openInvite();
				return true;
			}
		});
		// With no stored refresh token the whole category is removed from the screen, so its
		// entries are no longer shown.
		if (settingsStore.getGoogleRefreshToken() == null) {
			PreferenceCategory category = (PreferenceCategory)findPreference("categoryInvite");
			this.getPreferenceScreen().removePreference(category);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pref_product_information);
		builder.setMessage(String.format("%s\nVersion %s\n\n%s",
				getString(R.string.app_name_long),
				Utils.getAppVersionName(this.getActivity()),
				getString(R.string.copyright)));
		// The handler is empty because an AlertDialog button closes the dialog by itself.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		this.productInfoDialog = builder.create();

		this.findPreference("productInformation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Keeps a quick second tap from calling show on a dialog that is already visible.
				if (!productInfoDialog.isShowing()) {
					productInfoDialog.show();
				}
				return true;
			}
		});

		this.findPreference("license").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openHtmlViewer(R.string.pref_license, "file:///android_asset/license.txt");
				return true;
			}
		});

		this.findPreference("tutorial").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openTutorial();
				return true;
			}
		});

		this.findPreference("aboutService").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openProductPage();
				return true;
			}
		});

		this.findPreference("homepage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openHomepage();
				return true;
			}
		});

		this.findPreference("privacyPolicy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openPrivacyPolicy();
				return true;
			}
		});

		this.findPreference("analytics").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openAnalytics();
				return true;
			}
		});
	}
	private void openTutorial() {
		Intent intent = new Intent(getActivity(), TutorialActivity.class);
		// The tutorial is started with the boolean extra callLogin set to false.
		intent.putExtra("callLogin", false);
		startActivity(intent);
	}

	/**
	 * 機能概要ページへの遷移
	 */
	private void openProductPage() {
		// An ACTION_VIEW intent with an https URI lets the system choose a browser; startActivity
		// throws ActivityNotFoundException if no installed app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://vendor.example/products/meisi/index.html"));
		startActivity(intent);
	}

	private void openAnalytics() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://vendor.example/meisi/start/analytics.html"));
		startActivity(intent);
	}

	private void openFaq() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://rd.vendor.example/support/faqcat/meisia_faq.html"));
		startActivity(intent);
	}

	/**
	 * Shared by the manual and license entries: the title string is resolved here from titleId and
	 * sent as EXTRA_TITLE, with the address in the "url" extra.
	 */
	private void openHtmlViewer(int titleId, String url) {
		Intent intent = new Intent(getActivity(), HtmlViewerActivity.class);
		intent.putExtra(Intent.EXTRA_TITLE, getString(titleId));
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 会社概要ページへの遷移
	 */
	private void openHomepage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://vendor.example"));
		startActivity(intent);
	}

	private void openInvite() {
		// Starts the invite screen with no extras.
		Intent intent = new Intent(this.getActivity(), InviteActivity.class);
		startActivity(intent);
	}

	/**
	 * 「お問い合わせ」先へ
	 */
	private void openOnlineSupport() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://rd.vendor.example/mb/isupporta/form_meisia.html"));
		startActivity(intent);
	}

	/**
	 * プライバシーポリシーへ
	 */
	private void openPrivacyPolicy() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.holding.example/company/policy/privacy/"));
		startActivity(intent);
	}
}
