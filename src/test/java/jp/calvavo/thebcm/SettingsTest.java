package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.AppPreferences;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.setting.SettingActivity;
import app.preference.SettingFragment;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.phone.PhoneCallGuideActivity;
import jp.calvavo.thebcm.phone.PhoneStateBroadcastReceiverService;
import jp.calvavo.thebcm.setting.ScannerHelpActivity;
import jp.calvavo.thebcm.setting.ScannerSettingActivity;
import jp.calvavo.thebcm.setting.TemplateActivity;

/** Issue 10: settings, help, HTML viewer, scanner settings, mail template, invite. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;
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
        return ((PreferenceFragment) host.top().getFragmentManager().findFragmentByTag("pref")).findPreference(key);
    }

    /** Taps the row of the preference as the user would. */
    private void tap(String key) {
        ListView list = host.top().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref(key)) {
                list.performItemClick(null, i, i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test public void shareSwitchTurnsOffAndHomeReloadsOnBack() {
        HomeActivity home = host.startLoggedIn("tok-settings");
        View shareCount = home.findViewById(R.id.share_count);
        assertEquals(View.VISIBLE, shareCount.getVisibility());
        openFromDrawer(home, 2, SettingActivity.class);
        tap("share");
        assertFalse(new AppPreferences(context).isShareEnabled());
        host.top().onBackPressed();
        host.waitFor(HomeActivity.class);
        assertTrue(host.pumpUntil(() -> shareCount.getVisibility() == View.INVISIBLE, 10000));
    }

    @Test public void phoneCallLookupIsSwitchedThroughTheGuide() {
        host.launch(SettingActivity.class);
        tap("phoneCall");
        PhoneCallGuideActivity guide = host.waitFor(PhoneCallGuideActivity.class);
        assertFalse(guide.findViewById(R.id.use).isEnabled());
        guide.findViewById(R.id.permission).performClick();
        host.pump();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, host.external.get(host.external.size() - 1).getAction());
        guide.findViewById(R.id.not_use).performClick();
        host.waitFor(SettingActivity.class);
        assertEquals(context.getString(R.string.not_use), pref("phoneCall").getSummary());

        ShadowSettings.setCanDrawOverlays(true);
        tap("phoneCall");
        guide = host.waitFor(PhoneCallGuideActivity.class);
        guide.findViewById(R.id.use).performClick();
        host.waitFor(SettingActivity.class);
        assertEquals(context.getString(R.string.use), pref("phoneCall").getSummary());
        assertTrue(SettingFragment.isPhoneCall(context));
        assertTrue(shadowOf(host.service(PhoneStateBroadcastReceiverService.class)).isForegroundStopped() == false);
    }

    @Test public void scannerSettingBrotherAddressHelpAndUnavailableApps() {
        Intent pfu = new Intent(Intent.ACTION_VIEW, Uri.parse("scansnap:///Scan"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "jp.scansnap";
        info.activityInfo.name = "Scan";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pfu, info);
        host.launch(SettingActivity.class);
        tap("scanner");
        ScannerSettingActivity scanner = host.waitFor(ScannerSettingActivity.class);
        assertFalse(scanner.findViewById(R.id.epson).isEnabled());
        assertFalse(scanner.findViewById(R.id.canon).isEnabled());
        assertTrue(scanner.findViewById(R.id.pfu).isEnabled());
        assertEquals(View.GONE, scanner.findViewById(R.id.dummy).getVisibility());

        scanner.findViewById(R.id.brother).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog ipDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ipDialog.findViewById(R.id.ip_address)).setText("192.168.0.20");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("192.168.0.20", ((TextView) scanner.findViewById(R.id.detail_setting)).getText().toString());

        scanner.findViewById(R.id.brother).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) ipDialog.findViewById(R.id.ip_address)).setText("192.168.0.21/x");
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.dialog(), host.dialog().contains(context.getString(R.string.error_msg_scanner_address)));
        assertEquals("192.168.0.20", new AppPreferences(context).getBrotherIp());
        button(DialogInterface.BUTTON_POSITIVE);

        shadowOf(scanner).clickMenuItem(R.id.help);
        host.waitFor(ScannerHelpActivity.class);
        host.top().onBackPressed();
        host.waitFor(ScannerSettingActivity.class).onBackPressed();
        host.waitFor(SettingActivity.class);
        assertEquals("Brother" + context.getString(R.string.summary_scanner) + "(" + context.getString(R.string.summary_brother_manual) + ")",
                pref("scanner").getSummary().toString());
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.pump();
    }

    @Test public void guidePositionAndMailTemplate() {
        host.launch(SettingActivity.class);
        tap("guidePosition");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("right", SettingFragment.getGuidePosition(context));
        assertEquals(context.getString(R.string.pref_guide_summary_position_right), pref("guidePosition").getSummary());

        tap("template");
        TemplateActivity template = host.waitFor(TemplateActivity.class);
        TextView preview = template.findViewById(R.id.preview);
        assertTrue(preview.getText().toString().startsWith(context.getString(R.string.preview_to_company)));
        template.findViewById(R.id.company).performClick();
        ((EditText) template.findViewById(R.id.text)).setText("See you soon");
        assertEquals(context.getString(R.string.preview_to_assign) + "\n" + context.getString(R.string.preview_to_name) + "\nSee you soon",
                preview.getText().toString());
        template.onBackPressed();
        host.waitFor(SettingActivity.class);
        Card card = new Card();
        card.setCname("Acme");
        card.setAssign("Sales");
        card.setLname("Sato");
        assertTrue(TemplateActivity.buildMailText(context, card), TemplateActivity.buildMailText(context, card).startsWith("Sales\nSato "));
        assertTrue(TemplateActivity.buildMailText(context, card).endsWith("\nSee you soon"));
    }
}
