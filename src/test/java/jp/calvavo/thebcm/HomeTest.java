/*
 * Drives the home screen through AppHost against its local server under Robolectric. Each test
 * logs in with one token and lets a setup add cards or accounts on the server. It then reloads
 * through the drawer and reads the three tabbed lists, the drawer, dialogs and the screens that
 * open. rows turns every list row into the text a user would read, so the assertions compare plain
 * strings. open and back move between a row's detail screen and Home, waiting each time until that
 * screen is on top. A fresh AppHost is built before every test and closed after it, so no server
 * data or preferences carry over.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.common.Utils;
import app.db.AppPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import jp.calvavo.thebcm.camera.PreCameraActivity;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.error.ErrorActivity;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.home.MoreFabsActivity;
import jp.calvavo.thebcm.info.InfoActivity;
import jp.calvavo.thebcm.initial.InitialActivity;
import jp.calvavo.thebcm.scanner.ScanImageActivity;
import jp.calvavo.thebcm.setting.HelpActivity;
import jp.calvavo.thebcm.setting.SettingActivity;
import scan.RecognizeParams;
import store.CardStore;

/** Home (status, drawer, the three card lists, thumbnails, FABs, ads, analytics, info, privacy timeout). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Mobile token of the logged-in account; card, register and setPlan calls use it so the data
     * belongs to this user rather than to another account.
     */
    private static final String TOKEN = "T5";
    private final Context context = RuntimeEnvironment.getApplication();
    private AppHost host;
    private HomeActivity home;

    @Before public void setUp() throws Exception {
        // Each test gets its own host and server, so cards and preferences start empty.
        host = new AppHost();
    }

    @After public void tearDown() {
        // Runs as an @After method, so the host is closed even when the test fails.
        host.close();
    }

    private String card(String token, String lname, String lnamer, String cname, String cnamer) {
        // Builds the card's JSON by plain concatenation, so names must not contain quotes or
        // backslashes. The four fields are the name and company with their kana readings, and the
        // readings decide the row headers.
        return host.server.addCard(token, "{\"lname\":\"" + lname + "\",\"lnamer\":\"" + lnamer + "\",\"cname\":\"" + cname
                + "\",\"cnamer\":\"" + cnamer + "\"}");
    }

    /** Logs in, lets setup add cards, then takes the drawer's reload item and waits for the lists. */
    private void start(Runnable setup) {
        // Cards added by setup arrive after Home's first load, which is why the drawer's first
        // item is taken afterwards to reload.
        home = host.startLoggedIn(TOKEN);
        setup.run();
        drawerItem(0);
        // The condition is never true, so this waits the whole 1500 ms for the reload to fill the
        // lists.
        host.pumpUntil(() -> false, 1500);
    }

    private void drawerItem(int position) {
        // Drawer entries are the children of R.id.items in order; the tests use 0 to reload Home,
        // 1 for Information, 2 for Settings, 3 for Help and 4 for Log out.
        LinearLayout items = home.findViewById(R.id.items);
        items.getChildAt(position).performClick();
    }

    private ListView list(int page) {
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Page 0 is the last-viewed list, 1 the list grouped by name reading and 2 the list
        // grouped by company reading. The fragment is looked up through the pager, so the ListView
        // returned is the one built for that page.
        return Utils.getPagerFragment(home.getSupportFragmentManager(), pager, (FragmentPagerAdapter) pager.getAdapter(), page)
                .getView().findViewById(R.id.list);
    }

    /** Each row of a tab as the user sees it: header, name, company, badge, limit text, [shared]. */
    private List<String> rows(int page) {
        ListView list = list(page);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Views are built fresh from the adapter with no convertView, so rows that are not on
            // screen are read as well.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            for (int id : new int[] {R.id.index, R.id.name, R.id.company, R.id.manpower, R.id.limit}) {
                TextView t = row.findViewById(id);
                // Hidden or empty fields are skipped. For example, a card read すずき with company
                // Kite reads "さ Suzuki Kite" in the name tab.
                if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
                    b.append(t.getText()).append(' ');
                }
            }
            // The shared mark counts only when both the card block and its share icon are visible;
            // cards owned by another account show it.
            if (row.findViewById(R.id.card).getVisibility() == View.VISIBLE && row.findViewById(R.id.share).getVisibility() == View.VISIBLE) {
                b.append("[shared]");
            }
            // trim drops the space left after the last field.
            out.add(b.toString().trim());
        }
        return out;
    }

    private int rowOf(int page, String name) {
        List<String> rows = rows(page);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(name)) {
                return i;
            }
        }
        // Fails with the whole row list, so a missing name shows what was there instead.
        throw new AssertionError(name + " not in " + rows);
    }

    /** Taps the card's row and returns the detail screen it opens. */
    private DetailActivity open(int page, String name) {
        // The click goes through the ListView with no view, which is enough to reach its item
        // listener; the position is found from the row text.
        list(page).performItemClick(null, rowOf(page, name), 0);
        DetailActivity detail = host.waitFor(DetailActivity.class);
        // The detail screen loads its card after it starts, so this waits until the name is on
        // screen.
        host.pumpUntil(() -> host.screen().contains(name), 10000);
        return detail;
    }

    private void back(Activity a) {
        // Returning to Home can start its own work, such as a reload or an ad, so the host pumps
        // once Home is back on top.
        a.onBackPressed();
        host.waitFor(HomeActivity.class);
        host.pump();
    }

    /** Runs the main looper's clock forward (delayed finishes and animations). */
    private void later(int ms) {
        // Advances the paused main looper's clock; without it, posted delays would never run in
        // the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.pump();
    }

    /**
     * Presses DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE on the most recent dialog, which
     * must be an appcompat AlertDialog.
     */
    private void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.pump();
    }

    private boolean adShown() {
        // Interstitial ads are recognised by dialog text starting with "Ad |".
        return host.dialog().startsWith("Ad |");
    }

    private static String row(String... parts) {
        // Joins with single spaces to match the text that rows builds.
        return String.join(" ", parts);
    }

    @Test public void homeLoadsStatusIntoTheDrawerAndItsItemsOpenTheirScreens() {
        // A second account exists, but no card of it is added in this test.
        host.server.addAccount("OTHER", "Hanako Sato", "Tablet", "Sales");
        start(() -> {
            card(TOKEN, "Yamada", "やまだ", "Acme", "あくめ");
            card(TOKEN, "Suzuki", "すずき", "Kite", "かいと");
        });
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Selecting android.R.id.home is how the toolbar's button opens the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(host.pumpUntil(() -> drawer.isDrawerOpen(GravityCompat.START), 5000));
        String screen = host.screen();
        // The drawer shows the account's profile, its card count and what remains of its plan,
        // followed by the five items.
        for (String text : new String[] {"Taro Yamada", "Pixel", "Sales", "Cards: 2", "Shares left: 98", "Corrections left 5",
                "Home", "Information", "Settings", "Help", "Log out"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        // すずき starts with す, so that card sits under the さ header in the name tab.
        assertTrue(rows(1).toString(), rows(1).contains(row("さ", "Suzuki", "Kite")));

        drawerItem(1);
        // Information is left with back, while Settings and Help are finished directly. Each time,
        // Home must be on top again before the next item is taken.
        back(host.waitFor(InfoActivity.class));
        drawerItem(2);
        host.waitFor(SettingActivity.class).finish();
        host.waitFor(HomeActivity.class);
        drawerItem(3);
        host.waitFor(HelpActivity.class).finish();
        host.waitFor(HomeActivity.class);
    }

    @Test public void logoutAsksFirstThenClearsTheCookiesAndLeavesHome() {
        // The empty setup still reloads, so login cookies are stored before the check below.
        start(() -> { });
        AppPreferences prefs = new AppPreferences(context);
        assertFalse(prefs.getStoredCookies().isEmpty());
        drawerItem(4);
        assertTrue(host.dialog(), host.dialog().contains(context.getString(R.string.message_logout)));
        // Cancelling keeps the session, so Home stays on top.
        answer(DialogInterface.BUTTON_NEGATIVE);
        host.pump();
        assertTrue(host.top() instanceof HomeActivity);
        drawerItem(4);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming logs out asynchronously; the wait ends once another screen replaces Home.
        assertTrue(host.pumpUntil(() -> !(host.top() instanceof HomeActivity), 10000));
        assertTrue(prefs.getStoredCookies() == null || prefs.getStoredCookies().isEmpty());
        // Home finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }

    @Test public void namesAndCompaniesAreListedUnderKanaRowsWithSharedMarksAndBadges() throws Exception {
        // The other account owns one card, which appears in this account's lists with the shared
        // mark.
        host.server.addAccount("OTHER", "Hanako Sato", "Tablet", "Sales");
        start(() -> {
            card(TOKEN, "Yamada", "やまだ", "Acme", "あくめ");
            card(TOKEN, "Smith", "smith", "Kite", "かいと");
            card("OTHER", "Ito", "いとう", "Zen", "ぜん");
            // Registered through CardStore without a thumbnail, so it is sent for correction and
            // its row shows "Requested" instead of a company.
            register("Kato", "かとう", null);
        });
        // The server sorts readings in code order, so the "other" row (no kana reading) comes first.
        assertEquals(List.of(row("その他", "Smith", "Kite"), row("あ", "Ito", "Zen", "[shared]"), row("か", "Kato", "Requested"),
                row("や", "Yamada", "Acme")), rows(1));
        // In the company tab, the card without a company falls under その他, and ぜん goes under the さ
        // header.
        assertEquals(List.of(row("その他", "Kato", "Requested"), row("あ", "Yamada", "Acme"), row("か", "Smith", "Kite"),
                row("さ", "Ito", "Zen", "[shared]")), rows(2));

        // Sharing off: own cards only.
        new AppPreferences(context).setShareEnabled(false);
        // Reloading after the preference change drops the other account's card, so four rows
        // become three.
        drawerItem(0);
        host.pumpUntil(() -> false, 1500);
        assertEquals(3, rows(1).size());
    }

    /** Registers a card as the app does; one without a thumbnail is sent for human correction. */
    private void register(String lname, String lnamer, byte[] thumbnail) {
        // CardStore is set up as the app sets it up; any failure fails the test with its cause.
        try {
            Card c = new Card();
            c.setLname(lname);
            c.setLnamer(lnamer);
            CardStore store = new CardStore();
            store.init(context);
            RecognizeParams front = new RecognizeParams();
            front.setThumbnail(thumbnail);
            // Correction is asked for exactly when there is no thumbnail; the two other flags are
            // false and there is no back side.
            store.registerCard(thumbnail == null, false, false, c, front, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * NATIVE graphics mode makes bitmaps really decode and draw, and the colour checks rely on
     * real pixels.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsComeFromTheServerAndACardWithoutOneShowsNoImage() {
        Bitmap red = Bitmap.createBitmap(91, 55, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The 91×55 red JPEG becomes the first card's thumbnail. JPEG is lossy, so the check below
        // masks the low bits.
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        start(() -> {
            register("Aoki", "あおき", jpeg.toByteArray());
            card(TOKEN, "Ueda", "うえだ", "Acme", "あくめ");
        });
        // Waits again, because thumbnails load after the list rows.
        host.pumpUntil(() -> false, 1500);
        // Color.RED & 0xF0F0F0 is 0xF00000. Masking keeps the top four bits of each channel, so a
        // decoded 0xFE0101 still matches.
        assertEquals(Color.RED & 0xF0F0F0, centre(0) & 0xF0F0F0);
        // The card with no image draws plain white where its thumbnail would be.
        assertEquals(Color.WHITE, centre(1));
    }

    /** The colour in the middle of a row's thumbnail as drawn. */
    private int centre(int position) {
        ListView list = list(1);
        View row = list.getAdapter().getView(position, null, list);
        View thumb = row.findViewById(R.id.thumbnail);
        // Twice the 91×55 source size. measure and layout must run before draw, or the view has no
        // size to draw into.
        int w = 182, h = 110;
        thumb.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        thumb.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(b));
        // Samples x = 91, y = 8 near the top centre, and sets full alpha so the result compares
        // with opaque colours.
        return b.getPixel(w / 2, 8) | 0xFF000000;
    }

    @Test public void openingCardsFillsLastViewedNewestFirstAndAnUpdatedReturnReloads() {
        start(() -> {
            card(TOKEN, "Yamada", "やまだ", "Acme", "あくめ");
            card(TOKEN, "Suzuki", "すずき", "Kite", "かいと");
        });
        // Nothing has been opened yet, so the last-viewed tab is empty.
        assertEquals(0, rows(0).size());
        back(open(1, "Suzuki"));
        assertTrue(host.pumpUntil(() -> rows(0).size() == 1, 5000));
        back(open(1, "Yamada"));
        assertTrue(host.pumpUntil(() -> rows(0).size() == 2, 5000));
        // The card opened last heads the list, so 0 is the newest.
        assertTrue(rows(0).get(0).contains("Yamada"));
        assertTrue(rows(0).get(1).contains("Suzuki"));

        DetailActivity detail = open(2, "Suzuki");
        // Deleting from the detail screen asks for confirmation. Afterwards Home reloads, and the
        // name and company tabs each keep one card.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        host.pump();
        answer(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(HomeActivity.class);
        assertTrue(host.pumpUntil(() -> rows(1).size() == 1 && rows(2).size() == 1, 5000));
    }

    @Test public void tabsPageHundredCardsAtATimeAndStopAtFiveHundred() {
        start(() -> {
            // Changes this account's plan so that 550 cards can be stored.
            host.server.setPlan(TOKEN, 1000, 1000, 5, 0);
            for (int i = 0; i < 550; i++) {
                card(TOKEN, String.format("Card %03d", i), "か", "Co", "こ");
            }
        });
        ListView list = list(1);
        // The first load holds 100 cards plus one extra row after them: 101.
        assertEquals(101, list.getAdapter().getCount());
        for (int page = 2; page <= 6; page++) {
            // Selecting the last row loads the next 100. Five scrolls would reach 600 of the 550
            // cards, but loading stops at 500.
            list.setSelection(list.getAdapter().getCount() - 1);
            host.pumpUntil(() -> false, 800);
        }
        List<String> rows = rows(1);
        // 500 cards plus a final row: rows 0 to 499 are cards and row 500 holds the maximum_cards
        // message.
        assertEquals(501, rows.size());
        assertEquals(context.getString(R.string.maximum_cards), rows.get(500));
        assertTrue(rows.get(499), rows.get(499).contains("Card 499"));
    }

    @Test public void fabsAreReadyAtStartAndMoreOffersCameraScannerAndLanguage() {
        start(() -> card(TOKEN, "Yamada", "やまだ", "Acme", "あくめ"));
        AppPreferences prefs = new AppPreferences(context);
        // The start button is shown once the list has loaded.
        assertEquals(View.VISIBLE, home.findViewById(R.id.initial_start).getVisibility());
        home.findViewById(R.id.initial_start).performClick();
        InitialActivity initial = host.waitFor(InitialActivity.class);
        // InitialActivity receives the card counts in the countData extra.
        assertTrue(initial.getIntent().hasExtra("countData"));
        initial.onBackPressed();
        // The return to Home waits on a delayed step, so the clock runs 500 ms.
        later(500);
        host.waitFor(HomeActivity.class);

        home.findViewById(R.id.more).performClick();
        MoreFabsActivity more = host.waitFor(MoreFabsActivity.class);
        // With no scanner set, the scanner button is gone.
        assertEquals(View.GONE, more.findViewById(R.id.scanner).getVisibility());
        more.findViewById(R.id.language_english).performClick();
        // The language choice is saved in preferences at once.
        assertEquals("english", prefs.getLanguage());
        more.findViewById(R.id.camera).performClick();
        later(300);
        host.waitFor(PreCameraActivity.class).finish();
        host.waitFor(HomeActivity.class);

        // Once a scanner is set, More shows its name and its button opens ScanImageActivity.
        prefs.setScanner("dummy");
        home.findViewById(R.id.more).performClick();
        more = host.waitFor(MoreFabsActivity.class);
        assertTrue(host.screen(), host.screen().contains(context.getString(R.string.dummy)));
        more.findViewById(R.id.scanner).performClick();
        later(300);
        host.waitFor(ScanImageActivity.class);
    }

    @Test public void freePlanShowsBannerAndEveryTenthReturnAnInterstitialPaidPlanNone() {
        // Analytics events are counted from here, so only those this test causes are compared.
        int before = FirebaseAnalytics.getLoggedEvents().size();
        start(() -> card(TOKEN, "Yamada", "やまだ", "Acme", "あくめ"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad).getVisibility());
        // With the interstitial counter stored at 9, the first return from a detail screen shows
        // no ad and the second one does.
        context.getSharedPreferences("interstitialPer.xml", 0).edit().putInt("n", 9).commit();
        back(open(1, "Yamada"));
        assertFalse(adShown());
        back(open(1, "Yamada"));
        assertTrue(adShown());
        ShadowDialog.getLatestDialog().dismiss();

        ViewPager pager = home.findViewById(R.id.view_pager);
        // Switching to the company tab logs list_company after the list_full_name logged for the
        // name tab.
        pager.setCurrentItem(2);
        host.pump();
        List<String> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals(List.of("list_full_name", "list_company"), events.subList(before, events.size()));

        // On this plan the reload hides the banner, and even a counter of 20 brings no
        // interstitial.
        host.server.setPlan(TOKEN, 1000, 1000, 5, 0);
        drawerItem(0);
        host.pumpUntil(() -> false, 1500);
        assertEquals(View.GONE, home.findViewById(R.id.ad).getVisibility());
        context.getSharedPreferences("interstitialPer.xml", 0).edit().putInt("n", 20).commit();
        back(open(2, "Yamada"));
        assertFalse(adShown());
    }

    @Test public void infoListsAnnouncementsAndNoticesAndALinkOpensItsPage() {
        // One announcement without a link and one notice with a link; the info list shows each
        // under its own heading.
        host.server.addPreAnnounce("Maintenance on Sunday", "2024-05-01", "Down 2:00-4:00", "");
        host.server.addNotice("New scanner support", "2024-04-20", "More models", "https://example.com/news/1");
        start(() -> { });
        drawerItem(1);
        InfoActivity info = host.waitFor(InfoActivity.class);
        assertTrue(host.screen() + " / " + host.dialog(), host.pumpUntil(() -> host.screen().contains("New scanner support"), 10000));
        String screen = host.screen();
        for (String text : new String[] {"Maintenance announcements", "Maintenance on Sunday", "News", "More models"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        ListView list = info.findViewById(R.id.list);
        // Position 1 is the announcement and 3 the notice, with the headings at 0 and 2. Only the
        // item with a link opens a VIEW intent.
        list.performItemClick(null, 1, 0);
        host.pump();
        // host.external collects intents sent outside the app, so an empty list means nothing was
        // opened.
        assertTrue(host.external.isEmpty());
        list.performItemClick(null, 3, 0);
        host.pump();
        Intent view = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news/1", view.getDataString());
    }

    @Test public void infoErrorOffersRetryWhichLoadsAgain() {
        host.server.addNotice("New scanner support", "2024-04-20", "More models", "");
        start(() -> { });
        // Pointing the server property at a closed local port makes the info request fail. It is
        // restored before retry, so the retry reaches the server.
        String live = System.getProperty("thebcm.server");
        System.setProperty("thebcm.server", "http://127.0.0.1:1");
        drawerItem(1);
        ErrorActivity error = host.waitFor(ErrorActivity.class);
        System.setProperty("thebcm.server", live);
        // Retry reopens Information, which loads again.
        error.findViewById(R.id.retry).performClick();
        host.waitFor(InfoActivity.class);
        assertTrue(host.pumpUntil(() -> host.screen().contains("New scanner support"), 10000));
    }

    @Test public void longBackgroundGoesBackHomeShowsTheMessageAndReloads() {
        start(() -> card(TOKEN, "Yamada", "やまだ", "Acme", "あくめ"));
        // The time away is measured from bgTime, the moment the app went to the background.
        android.content.SharedPreferences privacy = context.getSharedPreferences("privacyProtector.xml", 0);
        // 29 minutes away: nothing happens.
        host.stack.get(host.stack.size() - 1).pause();
        // bgTime is back-dated between pause and resume, so the resume sees the app as having been
        // away that long.
        privacy.edit().putLong("bgTime", System.currentTimeMillis() - 29 * 60 * 1000).commit();
        host.stack.get(host.stack.size() - 1).resume();
        host.pump();
        assertTrue(host.top() instanceof HomeActivity);

        open(1, "Yamada");
        var detail = host.stack.get(host.stack.size() - 1);
        detail.pause();
        // 31 minutes is over the limit. A card is added while away so that the reload after retry
        // can be seen.
        privacy.edit().putLong("bgTime", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        card(TOKEN, "Suzuki", "すずき", "Kite", "かいと");
        detail.resume();
        // The detail closes, and Home, back on top, finds the long absence.
        ErrorActivity error = host.waitFor(ErrorActivity.class);
        assertTrue(host.screen().contains(context.getString(R.string.message_long_background)));
        // Retry returns to Home and reloads, now with two cards.
        error.findViewById(R.id.retry).performClick();
        host.waitFor(HomeActivity.class);
        assertTrue(host.pumpUntil(() -> rows(1).size() == 2, 5000));
    }
}
