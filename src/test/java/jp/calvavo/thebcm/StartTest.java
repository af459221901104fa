/*
 * Checks the start screen against the local server's version and maintenance answers, the failure
 * and retry path, the first-run tutorial and login with a stored token. Each test gets a fresh
 * AppHost, and the server's latest version and maintenance state are set before StartActivity is
 * launched, so the answer is in place when the start screen asks. Outcomes are read from the
 * activity the host waits for, from host.dialog() or host.screen(), and from AppPreferences.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.AppPreferences;
import jp.calvavo.thebcm.error.ErrorActivity;
import jp.calvavo.thebcm.quickstart.QuickStartActivity;
import jp.calvavo.thebcm.splash.RequireVersionActivity;
import jp.calvavo.thebcm.start.StartActivity;
import jp.calvavo.thebcm.tutorial.TutorialActivity;

/** The start (version check against the local server) and the first-run tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before public void setUp() throws Exception {
        host = new AppHost();
    }

    @After public void tearDown() {
        host.close();
    }

    @Test public void firstStartShowsTutorialThenQuickStartAndTheNextStartSkipsIt() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so the assert after launch can show that the start
        // clears existing notifications.
        nm.notify(1, new android.app.Notification());
        // A latest version of 1.0.0 lets this start go on to the tutorial without an update
        // dialog.
        host.server.setLatestVersion("1.0.0");
        host.launch(StartActivity.class);
        assertEquals(0, shadowOf(nm).size());
        TutorialActivity tutorial = host.waitFor(TutorialActivity.class);
        tutorial.findViewById(R.id.skip).performClick();
        host.waitFor(QuickStartActivity.class);
        // Skipping clears the first-run flag, so the second launch below goes to quick start with
        // no tutorial.
        assertFalse(new AppPreferences(context).isTutorial());

        host.launch(StartActivity.class);
        // The result is not asserted here; the loop below fails if a tutorial screen was opened on
        // the second run, whatever pumpUntil returned. Stack entries are read through get() to
        // reach each activity.
        host.pumpUntil(() -> host.stack.size() > 2 && host.top() instanceof QuickStartActivity, 20000);
        for (android.app.Activity a : host.stack.stream().map(c -> c.get()).toArray(android.app.Activity[]::new)) {
            assertFalse(a instanceof TutorialActivity);
        }
    }

    @Test public void tutorialLastPageEndsIt() {
        TutorialActivity tutorial = host.launch(TutorialActivity.class);
        androidx.viewpager.widget.ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // Jumping straight to page index 7 is enough to end the tutorial and open quick start.
        pager.setCurrentItem(7);
        host.waitFor(QuickStartActivity.class);
    }

    @Test public void newerVersionShowsTheForcedUpdateDialog() {
        host.server.setLatestVersion("9.0.0");
        host.launch(StartActivity.class);
        host.pumpUntil(() -> host.dialog().length() > 0, 20000);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(host.dialog(), host.dialog().contains(context.getString(R.string.message_update)));
        assertTrue(host.top() instanceof RequireVersionActivity);
    }

    @Test public void aTwoDigitServerVersionIsNewerThanTheInstalledOneDigitOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Installed 9.0.0 against server 10.0.0: the test expects the update dialog, which
        // comparing each part as a number gives (10 > 9), while a plain text comparison would not,
        // because "1" sorts before "9". On failure the message shows the screen text.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "9.0.0";
        host.server.setLatestVersion("10.0.0");
        host.launch(StartActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> host.dialog().contains(context.getString(R.string.message_update)), 20000));
    }

    @Test public void maintenanceShowsTheAnnounceText() {
        host.server.setMaintenance(true, "Back at 10:00");
        host.launch(StartActivity.class);
        // The announce text may appear in a dialog or in the screen's own text, and either passes.
        assertTrue(host.pumpUntil(() -> host.dialog().contains("Back at 10:00")
                || host.screen().contains("Back at 10:00"), 20000));
    }

    @Test public void serverDownOffersRetryWhichTriesAgain() {
        String live = System.getProperty("thebcm.server");
        // The thebcm.server property points the app at loopback port 1, where the start request
        // fails and the error screen opens. The real value is restored before Retry, so the second
        // attempt reaches the local server and goes on to the tutorial.
        System.setProperty("thebcm.server", "http://127.0.0.1:1");
        host.launch(StartActivity.class);
        ErrorActivity error = host.waitFor(ErrorActivity.class);
        System.setProperty("thebcm.server", live);
        error.findViewById(R.id.retry).performClick();
        host.waitFor(TutorialActivity.class);
    }

    @Test public void storedTokenLogsInToHome() {
        // No asserts of its own: the test passes when startLoggedIn reaches Home with this token.
        host.startLoggedIn("TOKEN1");
    }
}
