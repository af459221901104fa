/*
 * Runs the app's first-start path once under Robolectric as a runnable demo: tutorial, skip to
 * quick start, then a logged-in Home with one card on the local server. After each screen is
 * reached, show pumps the looper, prints the screen's text under its class name and saves a
 * picture through host.shot. Native graphics mode lets those pictures hold real drawing. The host
 * is closed in finally even when a step fails.
 */
package jp.calvavo.thebcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.calvavo.thebcm.quickstart.QuickStartActivity;
import jp.calvavo.thebcm.start.StartActivity;
import jp.calvavo.thebcm.tutorial.TutorialActivity;

/**
 * The README's start command: does the host's part under Robolectric. It starts the local card
 * server, launches the app, lets it run, and prints what each screen shows, with a PNG of each
 * under target/screens/. Not a test (surefire runs it only when named with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test public void run() throws Exception {
        AppHost host = new AppHost();
        try {
            host.launch(StartActivity.class);
            show(host, host.waitFor(TutorialActivity.class), "1-tutorial");
            host.top().findViewById(R.id.skip).performClick();
            show(host, host.waitFor(QuickStartActivity.class), "2-quick-start");
            // The account has to exist before a card is added to it and before startLoggedIn uses
            // its token.
            host.account("DEMO");
            host.server.addCard("DEMO", "{\"lname\":\"山田\",\"fname\":\"太郎\",\"lnamer\":\"やまだ\",\"fnamer\":\"たろう\","
                    + "\"cname\":\"Example Co., Ltd.\",\"cnamer\":\"えぐざんぷる\",\"title\":\"Manager\"}");
            show(host, host.startLoggedIn("DEMO"), "3-home");
        } finally {
            host.close();
        }
    }

    private static void show(AppHost host, Object screen, String name) throws Exception {
        // Pumping first lets pending layout and loads finish, so the printed text and the picture
        // show the settled screen.
        host.pump();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + host.screen());
        host.shot(name);
    }
}
