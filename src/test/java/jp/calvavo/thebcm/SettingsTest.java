/*
 * Drives the app's settings, help, scanner, mail template and invite screens under Robolectric,
 * and checks both what the screens show and what AppPreferences holds afterwards. Each test gets a
 * fresh AppHost. The host starts the app against the local server, keeps the activity stack, and
 * records intents meant for other apps in its external list. It advances the main looper through
 * pump and pumpUntil. Tests reach preference rows through pref and tap, which always look at the
 * fragment tagged "pref" on the top activity, so they run while a settings or help screen is on
 * top.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.db.AppPreferences;
import app.preference.SettingFragment;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.invite.InviteActivity;
import jp.calvavo.thebcm.phone.PhoneCallGuideActivity;
import jp.calvavo.thebcm.setting.HelpActivity;
import jp.calvavo.thebcm.setting.HtmlViewerActivity;
import jp.calvavo.thebcm.setting.ScannerHelpActivity;
import jp.calvavo.thebcm.setting.ScannerSettingActivity;
import jp.calvavo.thebcm.setting.SettingActivity;
import jp.calvavo.thebcm.setting.TemplateActivity;
import jp.calvavo.thebcm.tutorial.TutorialActivity;

/** Settings, help, HTML viewer, scanner settings, mail template, invite. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;
    /**
     * The Robolectric application context; AppPreferences built on it reads the values the app
     * stores, so a test can check a setting right after a tap.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        host = new AppHost();
    }

    @After public void tearDown() {
        host.close();
    }

    /** Opens drawer item (2 settings, 3 help) from Home. */
    private <T extends Activity> T openFromDrawer(HomeActivity home, int item, Class<T> type) {
        ((android.view.ViewGroup) home.findViewById(R.id.items)).getChildAt(item).performClick();
        return host.waitFor(type);
    }

    private Preference pref(String key) {
        // Returns null when the top screen has no preference with this key, which the help test
        // uses to show the invite row is absent; the cast fails if the top activity has no
        // framework PreferenceFragment under the tag "pref".
        return ((PreferenceFragment) host.top().getFragmentManager().findFragmentByTag("pref")).findPreference(key);
    }

    /**
     * Back on Settings after child closed. The host hands results to activities only; the
     * platform routes a PreferenceFragment's own request to the fragment, so it is done here.
     */
    private void backToSettings(Activity child) {
        int code = shadowOf(child).getResultCode();
        Intent data = shadowOf(child).getResultIntent();
        // The child's own intent is passed as the request, so the shadow can match it to the
        // request recorded when Settings started the child; the handler then gets the child's code
        // and data. waitFor first makes sure Settings is on top again.
        shadowOf(host.waitFor(SettingActivity.class)).receiveResult(child.getIntent(), code, data);
        // Runs whatever the result handler posted, such as a new summary, before the caller
        // asserts on it.
        host.pump();
    }

    /** Taps the row of the preference as the user would. */
    private void tap(String key) {
        ListView list = host.top().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, because the adapter's items
            // are the preferences themselves, so the row index is searched for rather than assumed
            // from the key.
            if (adapter.getItem(i) == pref(key)) {
                // The click goes through the list with no row view, passing the found index as
                // both position and id, and the preference screen dispatches it to that
                // preference.
                list.performItemClick(null, i, i);
                host.pump();
                return;
            }
        }
        // Reached when the key is not among the rows shown, for example a preference taken off the
        // screen.
        throw new AssertionError("no row " + key);
    }

    @Test public void shareSwitchTurnsOffAndHomeReloadsOnBack() {
        HomeActivity home = host.startLoggedIn("tok-settings");
        // The view comes from this Home instance and is read again at the end, so the final check
        // passes only if this same instance updates it after Settings closes.
        View shareCount = home.findViewById(R.id.share_count);
        assertEquals(View.VISIBLE, shareCount.getVisibility());
        openFromDrawer(home, 2, SettingActivity.class);
        tap("share");
        // Share was on before the tap, as the visible count shows, so one tap turns it off.
        assertFalse(new AppPreferences(context).isShareEnabled());
        host.top().onBackPressed();
        host.waitFor(HomeActivity.class);
        // pumpUntil returns false once 10000 ms pass without the condition holding, which fails
        // the assertion instead of hanging.
        assertTrue(host.pumpUntil(() -> shareCount.getVisibility() == View.INVISIBLE, 10000));
    }

    @Test public void aChangeSurvivesRecreationAndIsReportedOnBack() {
        host.launch(SettingActivity.class);
        tap("share");
        // The last stack entry is the top screen; after recreate the old instance is gone, so the
        // next line fetches the new top instead of reusing the old reference.
        host.stack.get(host.stack.size() - 1).recreate();
        Activity settings = host.top();
        settings.onBackPressed();
        // RESULT_OK shows that the change made before recreation was carried into the new instance
        // and reported when leaving.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test public void phoneCallLookupIsSwitchedThroughTheGuide() {
        host.launch(SettingActivity.class);
        tap("phoneCall");
        PhoneCallGuideActivity guide = host.waitFor(PhoneCallGuideActivity.class);
        // Without the overlay permission the use button starts disabled.
        assertFalse(guide.findViewById(R.id.use).isEnabled());
        guide.findViewById(R.id.permission).performClick();
        host.pump();
        // The permission button sends the overlay-permission settings intent, which the host
        // records in its external list instead of opening.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, host.external.get(host.external.size() - 1).getAction());
        guide.findViewById(R.id.not_use).performClick();
        backToSettings(guide);
        assertEquals(context.getString(R.string.not_use), pref("phoneCall").getSummary());

        // Granting the overlay permission through the shadow lets the second visit enable the use
        // button, so the choice can now be stored as on.
        ShadowSettings.setCanDrawOverlays(true);
        tap("phoneCall");
        guide = host.waitFor(PhoneCallGuideActivity.class);
        guide.findViewById(R.id.use).performClick();
        backToSettings(guide);
        assertEquals(context.getString(R.string.use), pref("phoneCall").getSummary());
        assertTrue(SettingFragment.isPhoneCall(context));
    }

    @Test public void scannerSettingBrotherAddressHelpAndUnavailableApps() {
        Intent pfu = new Intent(Intent.ACTION_VIEW, Uri.parse("scansnap:///Scan"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "jp.scansnap";
        info.activityInfo.name = "Scan";
        // Registers an activity for the scan URI so the package manager resolves it; of the three
        // app-based scanner buttons, only this one is then expected to be enabled.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pfu, info);
        host.launch(SettingActivity.class);
        tap("scanner");
        ScannerSettingActivity scanner = host.waitFor(ScannerSettingActivity.class);
        assertFalse(scanner.findViewById(R.id.epson).isEnabled());
        assertFalse(scanner.findViewById(R.id.canon).isEnabled());
        assertTrue(scanner.findViewById(R.id.pfu).isEnabled());
        assertEquals(View.GONE, scanner.findViewById(R.id.dummy).getVisibility());
        scanner.findViewById(R.id.pfu).performClick();
        // The choice is stored as soon as the button is clicked, as the id string that getScanner
        // reads back.
        assertEquals("pfu", new AppPreferences(context).getScanner());

        scanner.findViewById(R.id.brother).performClick();
        // On the address-based scanner, the first dialog's negative button leads to the address
        // entry dialog, which is then captured as the latest dialog.
        button(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog ipDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ipDialog.findViewById(R.id.ip_address)).setText("192.168.0.20");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("192.168.0.20", ((TextView) scanner.findViewById(R.id.detail_setting)).getText().toString());

        scanner.findViewById(R.id.brother).performClick();
        // The second pass types into the entry dialog captured on the first pass. A value with a
        // path part is rejected: an error dialog names the problem, the stored address stays the
        // one saved before, and the next positive click only dismisses that error.
        button(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) ipDialog.findViewById(R.id.ip_address)).setText("192.168.0.21/x");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.dialog(), host.dialog().contains(context.getString(R.string.error_msg_scanner_address)));
        assertEquals("192.168.0.20", new AppPreferences(context).getBrotherIp());
        button(DialogInterface.BUTTON_POSITIVE);
        scanner.findViewById(R.id.brother).performClick();
        // This time the first dialog's positive button is taken, which selects automatic
        // discovery: the stored address becomes empty and the detail line shows the automatic
        // summary.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", new AppPreferences(context).getBrotherIp());
        assertEquals(context.getString(R.string.summary_brother_auto), ((TextView) scanner.findViewById(R.id.detail_setting)).getText().toString());

        // The help menu item opens the scanner help; two backs return to Settings, and
        // backToSettings then delivers the scanner screen's result to the fragment.
        shadowOf(scanner).clickMenuItem(R.id.help);
        host.waitFor(ScannerHelpActivity.class);
        host.top().onBackPressed();
        host.waitFor(ScannerSettingActivity.class).onBackPressed();
        backToSettings(scanner);
        // The summary joins the scanner's label, the scanner summary text and the detail in
        // parentheses, here the automatic one because the address was cleared.
        assertEquals("Brother" + context.getString(R.string.summary_scanner) + "(" + context.getString(R.string.summary_brother_auto) + ")",
                pref("scanner").getSummary().toString());
    }

    /**
     * Always presses a button of the most recently shown dialog, so the order in which dialogs
     * appear decides which one a call acts on; the pump lets any dialog or screen the click brings
     * up appear before the next step.
     */
    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.pump();
    }

    @Test public void guidePositionAndMailTemplate() {
        host.launch(SettingActivity.class);
        // Position 1 in the list dialog that this row opens selects the right-hand position,
        // stored as "right" and shown as the row's summary.
        tap("guidePosition");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("right", SettingFragment.getGuidePosition(context));
        assertEquals(context.getString(R.string.pref_guide_summary_position_right), pref("guidePosition").getSummary());

        tap("template");
        TemplateActivity template = host.waitFor(TemplateActivity.class);
        TextView preview = template.findViewById(R.id.preview);
        assertTrue(preview.getText().toString().startsWith(context.getString(R.string.preview_to_company)));
        // Clicking the company toggle takes the company line out of the preview, which then reads
        // assignment, name and the typed text on separate lines.
        template.findViewById(R.id.company).performClick();
        ((EditText) template.findViewById(R.id.text)).setText("See you soon");
        assertEquals(context.getString(R.string.preview_to_assign) + "\n" + context.getString(R.string.preview_to_name) + "\nSee you soon",
                preview.getText().toString());
        template.onBackPressed();
        host.waitFor(SettingActivity.class);
        // Because the company line was switched off, buildMailText for this card starts with
        // "Sales", a newline, then "Sato" and a space, and ends with the text typed above, so the
        // template edits are kept after the screen closes.
        Card card = new Card();
        card.setCname("Acme");
        card.setAssign("Sales");
        card.setLname("Sato");
        assertTrue(TemplateActivity.buildMailText(context, card), TemplateActivity.buildMailText(context, card).startsWith("Sales\nSato "));
        assertTrue(TemplateActivity.buildMailText(context, card).endsWith("\nSee you soon"));
    }

    @Test public void helpOpensPagesDialogAndTutorialAndHidesInviteWithoutGoogle() {
        HomeActivity home = host.startLoggedIn("tok-help");
        HelpActivity help = openFromDrawer(home, 3, HelpActivity.class);
        // No Google refresh token is stored yet, and the help screen then has no invite row.
        assertEquals(null, pref("invite"));
        tap("manual");
        HtmlViewerActivity page = host.waitFor(HtmlViewerActivity.class);
        assertEquals(context.getString(R.string.pref_manual), page.getTitle().toString());
        // The manual opens in the in-app viewer from the packaged assets, titled with the manual's
        // label; the license opens the same way.
        assertEquals("file:///android_asset/help/help_android.html", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.onBackPressed();
        host.waitFor(HelpActivity.class);
        tap("license");
        page = host.waitFor(HtmlViewerActivity.class);
        assertEquals("file:///android_asset/license.txt", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.onBackPressed();
        host.waitFor(HelpActivity.class);

        tap("faq");
        // The FAQ leaves the app: the last external intent is a view request for an https page.
        Intent web = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith("https://"));

        tap("productInformation");
        // Product information is a dialog, read as text through host.dialog(); it is dismissed so
        // it does not cover later taps.
        String info = host.dialog();
        assertTrue(info, info.contains(context.getString(R.string.app_name_long)) && info.contains("Version 1.0.0")
                && info.contains(context.getString(R.string.copyright)));
        ShadowDialog.getLatestDialog().dismiss();

        tap("tutorial");
        // Skipping a tutorial started from help returns to the same help instance, where a first
        // start goes on to quick start instead.
        host.waitFor(TutorialActivity.class).findViewById(R.id.skip).performClick();
        host.waitFor(HelpActivity.class);
        host.pump();
        assertEquals(help, host.top());
    }

    /** Signs in at the Google stand-in as the app's chooser does and returns a refresh token. */
    private String googleRefreshToken(String email) throws Exception {
        // Posts the email as a form to the local server's Google sign-in path, reads
        // serverAuthCode from the JSON answer and trades it for a refresh token through
        // api.TokenRequest, all on the test thread.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.getUrl() + "/google/signin").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("email=" + email).getBytes("UTF-8"));
        String code = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("serverAuthCode");
        return new api.TokenRequest(code).execute();
    }

    private InviteActivity openInvite(String email) throws Exception {
        // The token is stored before Help is launched, since without one the invite row is absent.
        new AppPreferences(context).setGoogleRefreshToken(googleRefreshToken(email));
        host.launch(HelpActivity.class);
        tap("invite");
        return host.waitFor(InviteActivity.class);
    }

    @Test public void invitePagesContactsAndMailsTheInvite() throws Exception {
        for (int i = 1; i <= 30; i++) {
            // Thirty contacts with addresses plus one without give the list more entries than its
            // first load shows.
            host.server.addGoogleContact("me@example.com", "Friend " + i, "friend" + i + "@example.com");
        }
        host.server.addGoogleContact("me@example.com", "No Mail", "");
        InviteActivity invite = openInvite("me@example.com");
        ListView list = invite.findViewById(R.id.list);
        // The first load fills 26 rows. Selecting row 25, the last of them, makes the list fetch
        // more, and the count settles at 30, one per contact with an address, so the contact
        // without one is not listed.
        assertTrue(host.pumpUntil(() -> list.getAdapter().getCount() == 26, 10000));
        list.setSelection(25);
        assertTrue(host.pumpUntil(() -> list.getAdapter().getCount() == 30, 10000));
        // An extra pump after reaching 30 checks that no further rows arrive.
        host.pump();
        assertEquals(30, list.getAdapter().getCount());

        // Position 1 is the second contact, so the mail goes to that contact's address, with the
        // invite subject and a greeting that uses the contact's name.
        list.performItemClick(null, 1, 1);
        host.pump();
        Intent mail = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:friend2@example.com", mail.getDataString());
        assertEquals(context.getString(R.string.title_invite_mail), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear Friend 2,"));
    }

    @Test public void inviteTapWithNoMailAppLeavesTheListOpen() throws Exception {
        host.server.addGoogleContact("me@example.com", "Friend 1", "friend1@example.com");
        host.server.addGoogleContact("me@example.com", "Friend 2", "friend2@example.com");
        InviteActivity invite = openInvite("me@example.com");
        ListView list = invite.findViewById(R.id.list);
        assertTrue(host.pumpUntil(() -> list.getAdapter().getCount() == 2, 10000));
        // With activity checking on, Robolectric throws when no activity resolves the mail intent,
        // as on a device without a mail app; the invite screen must stay on top.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 1, 1);
        host.pump();
        assertEquals(invite, host.top());
    }

    @Test public void inviteWithoutContactsOrWithARevokedTokenSaysSoAndCloses() throws Exception {
        // An account with no contacts gets the no-contacts error, and dismissing it closes the
        // invite screen so Help is on top again.
        openInvite("alone@example.com");
        assertTrue(host.pumpUntil(() -> host.dialog().contains(context.getString(R.string.error_msg_no_contacts)), 10000));
        ShadowDialog.getLatestDialog().dismiss();
        host.waitFor(HelpActivity.class);

        // A stored token that the sign-in never issued leads to the authentication error, and
        // dismissing it closes the screen the same way.
        new AppPreferences(context).setGoogleRefreshToken("revoked");
        tap("invite");
        host.waitFor(InviteActivity.class);
        assertTrue(host.pumpUntil(() -> host.dialog().contains(context.getString(R.string.error_authentication)), 10000));
        ShadowDialog.getLatestDialog().dismiss();
        host.waitFor(HelpActivity.class);
    }
}
