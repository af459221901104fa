/*
 * Drives the incoming-call lookup end to end under Robolectric. Each test logs in through AppHost,
 * stores cards on the host's server and turns the lookup on through the guide screen. It then
 * sends phone-state broadcasts and pumps the host after each one. Two outputs are read: the
 * overlay window, found among the views the shadow window manager holds, and the notification with
 * id 1. The waiting foreground service posts its own notification under id 2. Order matters: cards
 * first, then turnOn, then ringing, then offhook or idle, since the last test shows that rings are
 * ignored while the lookup is off.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.db.AppPreferences;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.phone.PhoneCallGuideActivity;
import jp.calvavo.thebcm.phone.PhoneStateBroadcastReceiver;
import jp.calvavo.thebcm.phone.PhoneStateBroadcastReceiverService;

/** The incoming-call lookup (foreground service, receiver, lookup service, overlay and notification). */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
    private static final String TOKEN = "tok-phone";
    private AppHost host;
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before public void setUp() throws Exception {
        host = new AppHost();
        host.startLoggedIn(TOKEN);
    }

    @After public void tearDown() {
        host.close();
    }

    /**
     * Builds one card as JSON for the fake server. The values are pasted in unescaped, so they
     * must not contain quotes or backslashes. The first name is always the same, so the shown name
     * is lname followed by it, and address1.tel1 holds the number the lookup must match.
     */
    private static String card(String lname, String lnamer, String cname, String tel) {
        return "{\"lname\":\"" + lname + "\",\"fname\":\"一郎\",\"lnamer\":\"" + lnamer + "\",\"fnamer\":\"いちろう\",\"cname\":\""
                + cname + "\",\"cnamer\":\"あくめ\",\"assign\":\"Sales\",\"address1\":{\"tel1\":\"" + tel + "\"}}";
    }

    /** Turns the lookup on in the guide ("use", overlay permission granted) as the user does. */
    private void turnOn() {
        // Granted before the click, so the guide sees the permission when use is tapped; the last
        // test revokes it only after turnOn to reach the notification-only case.
        ShadowSettings.setCanDrawOverlays(true);
        host.launch(PhoneCallGuideActivity.class).findViewById(R.id.use).performClick();
        // Pumps once so the waiting service started by the click is up before the first broadcast
        // is sent.
        host.pump();
    }

    /**
     * Sends a phone-state broadcast with the given action, state and incoming number (null for
     * offhook and idle), then pumps once so receivers and services handle it before the test
     * looks.
     */
    private void call(String action, String state, String number) {
        Intent intent = new Intent(action);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        host.pump();
    }

    /** The caller overlay window, or null. */
    private View overlay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Goes through every view added through the window manager and returns the first that
        // contains owner_frame as the caller overlay.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.owner_frame) != null) {
                return v;
            }
        }
        return null;
    }

    private String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    private Notification callNotification() {
        // Id 1 is the per-call notification; the waiting service's foreground notification is id
        // 2, so these checks never see that one.
        return shadowOf(notifications).getNotification(1);
    }

    @Test public void knownCallerIsShownOverTheCallAndInANotificationUntilAnswered() throws Exception {
        // Two cards with different numbers, so the lookup has to pick the matching one; only the
        // first id is kept, to check the detail intent later.
        String syncId = host.server.addCard(TOKEN, card("鈴木", "すずき", "Acme", "03-1234-5678"));
        host.server.addCard(TOKEN, card("田中", "たなか", "Other", "06-9999-0000"));
        turnOn();
        PhoneStateBroadcastReceiverService waiting = host.service(PhoneStateBroadcastReceiverService.class);
        // From Android 8 on only the service's receiver gets the state, so one ring starts one lookup.
        assertFalse(context.getPackageManager().getReceiverInfo(new ComponentName(context, PhoneStateBroadcastReceiver.class),
                PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        assertEquals(2, shadowOf(waiting).getLastForegroundNotificationId());
        assertEquals(context.getString(R.string.phone_call_wait),
                shadowOf(shadowOf(waiting).getLastForegroundNotification()).getContentText().toString());

        // The number arrives without hyphens yet must match the hyphenated tel1 stored above, so
        // the match cannot depend on hyphens.
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "0312345678");
        // Overlay and notification both come after background work, so the test pumps for up to 10
        // seconds instead of once.
        assertTrue(host.pumpUntil(() -> overlay() != null && callNotification() != null, 10000));
        assertEquals("鈴木一郎", text(overlay(), R.id.name));
        assertEquals("Acme", text(overlay(), R.id.company));
        // The owner frame stays hidden for the user's own card; the shared-card test expects it
        // visible.
        assertEquals(View.GONE, overlay().findViewById(R.id.owner_frame).getVisibility());
        assertEquals("鈴木一郎", shadowOf(callNotification()).getContentTitle().toString());
        // Tapping the notification must open the matched card's detail: the saved intent carries
        // its SyncData, whose sync id equals the id addCard returned, and the fromNotification
        // flag.
        Intent detail = shadowOf(callNotification().contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(syncId, ((SyncData) detail.getParcelableExtra("syncData")).getSync_id());
        assertTrue(detail.getBooleanExtra("fromNotification", false));

        // Answering clears both outputs within the single pump done by call.
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(overlay());
        assertNull(callNotification());
    }

    @Test public void aCallAnsweredBeforeTheCardImageArrivesLeavesNoNotification() {
        host.server.addCard(TOKEN, card("鈴木", "すずき", "Acme", "03-1234-5678"));
        turnOn();
        // Background work waits here until the test runs it, so the answer comes before the image.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "03-1234-5678");
        // Queued tasks run only while the overlay is still missing, so the lookup itself can
        // finish; whatever is still queued when the overlay shows stays held.
        assertTrue(host.pumpUntil(() -> {
            if (overlay() != null) {
                return true;
            }
            background.forEach(Runnable::run);
            background.clear();
            return false;
        }, 10000));
        // The call is answered first, and only then are the held tasks released and pumped, so
        // anything they would post arrives after the call and must not leave a notification.
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        background.forEach(Runnable::run);
        host.pump();
        assertNull(callNotification());
    }

    @Test public void unknownCallerIsShownAsNotFoundUntilTheCallEnds() {
        host.server.addCard(TOKEN, card("鈴木", "すずき", "Acme", "03-1234-5678"));
        turnOn();
        // Uses the platform action rather than the custom one the other tests send; the unknown
        // number appears in the company field as it was sent.
        call(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING, "090-1111-2222");
        assertTrue(host.pumpUntil(() -> overlay() != null, 10000));
        assertEquals(context.getString(R.string.phone_call_not_found_short), text(overlay(), R.id.name));
        assertEquals("090-1111-2222", text(overlay(), R.id.company));
        host.pump();
        // An unmatched number never gets the call notification, even after an extra pump.
        assertNull(callNotification());
        call(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(overlay());
    }

    @Test public void sharedCardsAreSearchedOnlyWithSharingOnAndShowTheirOwner() {
        // A second account holds the only matching card, so a match can only come from the shared
        // search, which this test expects to be on without setting it.
        host.server.addAccount("tok-colleague", "Hanako Sato", "Phone", "Sales");
        host.server.addCard("tok-colleague", card("加藤", "かとう", "Acme", "045-111-2222"));
        turnOn();
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "045-111-2222");
        assertTrue(host.pumpUntil(() -> overlay() != null && callNotification() != null, 10000));
        assertEquals("加藤一郎", text(overlay(), R.id.name));
        assertEquals("Hanako Sato", text(overlay(), R.id.owner_name));
        // A visible owner frame and the share extra in the notification intent mark the match as
        // another account's card.
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.owner_frame).getVisibility());
        assertTrue(shadowOf(callNotification().contentIntent).getSavedIntent().getBooleanExtra("share", false));
        // Idle ends the first call, so the next ring starts a fresh lookup.
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_IDLE, null);

        // With sharing off, the same ring finds nothing and shows the not-found text.
        new AppPreferences(context).setShareEnabled(false);
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "045-111-2222");
        assertTrue(host.pumpUntil(() -> overlay() != null, 10000));
        assertEquals(context.getString(R.string.phone_call_not_found_short), text(overlay(), R.id.name));
    }

    @Test public void turningTheLookupOffDismissesTheCallerStopsWaitingAndIgnoresCalls() {
        host.server.addCard(TOKEN, card("鈴木", "すずき", "Acme", "03-1234-5678"));
        turnOn();
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "03-1234-5678");
        assertTrue(host.pumpUntil(() -> overlay() != null && callNotification() != null, 10000));
        // Turning the lookup off from the guide while a caller is shown must, within one pump,
        // remove both outputs and stop the waiting service.
        host.launch(PhoneCallGuideActivity.class).findViewById(R.id.not_use).performClick();
        host.pump();
        assertNull(overlay());
        assertNull(callNotification());
        Intent stopped = shadowOf((Application) context).getNextStoppedService();
        assertEquals(PhoneStateBroadcastReceiverService.class.getName(), stopped.getComponent().getClassName());

        // A ring after turning off produces neither output.
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "03-1234-5678");
        host.pump();
        assertNull(overlay());
        assertNull(callNotification());
    }

    @Test public void withoutOverlayPermissionOnlyTheNotificationShows() {
        host.server.addCard(TOKEN, card("鈴木", "すずき", "Acme", "03-1234-5678"));
        turnOn();
        // Revoked after turnOn, so the lookup is on but cannot draw; the notification still
        // appears and no overlay window is added.
        ShadowSettings.setCanDrawOverlays(false);
        call("DUMMY_PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "03-1234-5678");
        assertTrue(host.pumpUntil(() -> callNotification() != null, 10000));
        assertNull(overlay());
    }
}
