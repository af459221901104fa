/*
 * Robolectric tests that drive the app's search screens through AppHost and check what the user
 * would see on screen. Each test calls home() first, which logs in with TOKEN, puts three cards on
 * the fake server, reloads Home and waits for them. The tests then use Home's search box, voice
 * input, the initial-letter wheel and the detail form, and assert on host.screen() text. The
 * tree-walking helpers (texts, labelled, find, row) find views by their displayed text rather than
 * by adapter data. A fresh host per test keeps server state and activities from carrying over
 * between tests.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.initial.InitialActivity;
import jp.calvavo.thebcm.initial.InitialResultActivity;
import jp.calvavo.thebcm.input.InputCardItemActivity;
import jp.calvavo.thebcm.search.DetailSearchActivity;
import jp.calvavo.thebcm.search.DetailSearchResultActivity;
import jp.calvavo.thebcm.search.SearchResultActivity;

/** Keyword search (with voice), initial-letter search and detail search, from Home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Login token; every card, plan and maintenance call on the fake server uses this same value,
     * so the cards belong to the logged-in session.
     */
    private static final String TOKEN = "T6";
    private AppHost host;

    @Before public void setUp() throws Exception {
        // Built before each test, so no server cards or open activities are left over from an
        // earlier test.
        host = new AppHost();
    }

    @After public void tearDown() {
        // Pairs with setUp; it runs even when an assertion has failed.
        host.close();
    }

    /** Home after login, with three cards on the server; Home is reloaded from its drawer so it sees them. */
    private HomeActivity home(boolean paid) {
        // The cards are added after login, so Home shows none of them until the drawer reload
        // below.
        HomeActivity home = host.startLoggedIn(TOKEN);
        // Yamada and Sato share company Acme, which gives "acme" two hits. The readings やまだ, すずき
        // and さとう fall in the や, さ and さ rows.
        card("Yamada", "やまだ", "Acme", "あくめ");
        card("Suzuki", "すずき", "Kite Works", "かいと");
        // Only this card has a group, so the detail form's group picker offers just "Golf" and
        // matches only Sato.
        host.server.addCard(TOKEN, "{\"lname\":\"Sato\",\"lnamer\":\"さとう\",\"cname\":\"Acme\",\"cnamer\":\"あくめ\",\"group\":\"Golf\"}");
        if (paid) {
            // A plan is set only for paid runs; the tests expect the detail-search button to show
            // only then.
            host.server.setPlan(TOKEN, 1000, 1000, 5, 0);
        }
        ((ViewGroup) home.findViewById(R.id.items)).getChildAt(0).performClick();
        // Both conditions must hold: a new card must be listed and the initial button must be
        // visible. The 10000 ms budget fails the test through assertTrue if they never do.
        assertTrue(host.pumpUntil(() -> host.screen().contains("Sato") && home.findViewById(R.id.initial_start).isShown(), 10000));
        return home;
    }

    private void card(String lname, String lnamer, String cname, String cnamer) {
        // The JSON is built by string concatenation, so the values must not contain quotes or
        // backslashes.
        host.server.addCard(TOKEN, "{\"lname\":\"" + lname + "\",\"lnamer\":\"" + lnamer + "\",\"cname\":\"" + cname
                + "\",\"cnamer\":\"" + cnamer + "\"}");
    }

    private static String text(Activity a, int id) {
        // toString turns a possibly styled CharSequence into a plain String, so assertEquals
        // compares text only.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void search(Activity a, String query) {
        EditText box = a.findViewById(R.id.query);
        box.setText(query);
        // Acts like the keyboard's search key. pump then lets the resulting activity start or list
        // reload run.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.pump();
    }

    /** Runs the app with the clock moving (view animations, smooth scrolls). */
    private void advance(long ms) {
        // Steps in 100 ms slices and rounds up: advance(150) runs two slices (200 ms), and
        // advance(0) runs none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A condition that is already true with a 0 budget gives one pumping pass after each
            // clock step.
            host.pumpUntil(() -> true, 0);
        }
    }

    /** The top list once it shows `shown` (and no longer `gone`). */
    private ListView list(String shown, String gone) {
        // The screen text is the failure message. A null gone skips the absence check, which is
        // how callers wait for a deleted row to disappear.
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains(shown)
                && (gone == null || !host.screen().contains(gone)), 10000));
        // Reads the list from whichever activity is on top, which may not be the one the caller
        // holds.
        return host.top().findViewById(R.id.list);
    }

    private static int row(ListView list, String name) {
        // Only attached children are searched, so a row scrolled off screen counts as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // The bars on both sides stop partial hits such as "Sato" matching "Satoh". Only
            // ViewGroup rows are considered, so a lone TextView child never matches.
            if (v instanceof ViewGroup && texts(v).contains("|" + name + "|")) {
                // Turns the child index into an adapter position: first visible 3 plus child 1
                // gives position 4.
                return list.getFirstVisiblePosition() + i;
            }
        }
        // Throws AssertionError so the test fails with the missing name instead of an index error.
        throw new AssertionError("no row " + name);
    }

    /** "|a|b|" for the texts a, b in v. */
    private static String texts(View v) {
        // The leading bar plus one bar after each text gives "|さ|    2|" for a row with texts さ
        // and "    2".
        StringBuilder b = new StringBuilder("|");
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            // Texts are collected depth-first in pre-order, which is child order, and EditTexts
            // are included.
            b.append(((TextView) v).getText()).append('|');
        }
        // The instanceof test in the loop condition makes a leaf view run zero iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The view showing exactly this text. */
    private static TextView labelled(View v, String text) {
        // Only an exact, whole-text match counts; the first one in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Returns null when nothing matches, and callers use the result without a null check.
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // The root itself is returned if it already has the type, before any children are
        // searched.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long press on a card (starts or changes the selection), then the item of the selection bar and OK. */
    private void batch(ListView list, String name, int item) {
        int position = row(list, name);
        // Calls the list's long-click listener directly with the row's child view, adapter
        // position and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        host.pump();
        // The selection bar is found by its type anywhere in the top window's decor view.
        androidx.appcompat.widget.ActionBarContextView bar = find(host.top().getWindow().getDecorView(),
                androidx.appcompat.widget.ActionBarContextView.class);
        find(bar, androidx.appcompat.widget.ActionMenuView.class).getMenu().performIdentifierAction(item, 0);
        // Pumping opens the confirmation dialog. The next line presses it with Activity.RESULT_OK,
        // whose value -1 is the same as DialogInterface.BUTTON_POSITIVE.
        host.pump();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Activity.RESULT_OK).performClick();
        host.pump();
    }

    private void tap(ListView list, String name) {
        int position = row(list, name);
        // The view passed is the visible child for that position, the same mapping row() used in
        // reverse.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** The speech app answers the last recognizer intent with these results. */
    private void speak(Activity a, String... results) {
        // Pumps first so the click's recognizer request is recorded before the last external
        // intent is read.
        host.pump();
        Intent request = host.external.get(host.external.size() - 1);
        // Fails early if the last intent sent out was not a speech request.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // With no results the list is empty, which is the case where the app must empty the box.
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(results)));
        // Delivers the answer to a's result handler as if the speech app had returned.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer);
        host.pump();
    }

    private void closeDialog() {
        // Closes only the most recently shown dialog.
        ShadowDialog.getLatestDialog().dismiss();
        host.pump();
    }

    /** Taps a kana row (0 none, 1 あ, 2 か, 3 さ ...) on a page (0 name, 1 company) of the open wheel. */
    private View choose(InitialActivity initial, int page, int row) {
        ((androidx.viewpager.widget.ViewPager) initial.findViewById(R.id.initial_view_pager)).setCurrentItem(page);
        // Gives the pager's page change time to finish before the fragment's list is read.
        advance(300);
        // Takes the fragment at index page, so the fragment order must match the pager pages.
        ViewGroup list = initial.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.initial_list);
        // Two spacers come first.
        View item = list.getChildAt(2 + row);
        // The first two children are spacers, so row 3 (さ) is child 5.
        item.performClick();
        // 1500 ms lets the wheel's smooth scroll and any skip to another row settle before the
        // badges are read.
        advance(1500);
        return list;
    }

    @Test public void keywordSearchFromHomeListsMatchingCardsAndSearchesAgainInTheBox() {
        HomeActivity home = home(false);
        // Opens the search box through the options item, the same path as a toolbar tap.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        assertTrue(home.findViewById(R.id.query).isShown());
        // Free plan: no detail search.
        assertFalse(home.findViewById(R.id.detail).isShown());
        // Matches the company Acme for Yamada and Sato; Suzuki's company is Kite Works.
        search(home, "acme");
        SearchResultActivity result = host.waitFor(SearchResultActivity.class);
        list("Sato", null);
        assertTrue(host.screen().contains("Yamada"));
        assertFalse(host.screen().contains("Suzuki"));
        assertEquals("acme", text(result, R.id.query));
        assertFalse(result.findViewById(R.id.detail).isShown());
        // After handing the query on, Home's box is emptied and hidden.
        assertEquals("", text(home, R.id.query));
        assertFalse(home.findViewById(R.id.query).isShown());

        // Searching again inside the result screen reloads its own list; list() waits until Sato
        // is gone.
        search(result, "kite");
        list("Suzuki", "Sato");
        result.findViewById(R.id.back).performClick();
        host.waitFor(HomeActivity.class);
    }

    @Test public void voiceInputFillsTheBoxAndAnEmptyAnswerSearchesEverything() {
        HomeActivity home = home(false);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        home.findViewById(R.id.voice).performClick();
        // The first candidate is the one expected in the box; the second is ignored.
        speak(home, "Kite Works", "kite words");
        SearchResultActivity result = host.waitFor(SearchResultActivity.class);
        list("Suzuki", null);
        assertFalse(host.screen().contains("Sato"));
        assertEquals("Kite Works", text(result, R.id.query));

        // No match from the speech app: the box is emptied and the empty query lists every card.
        result.findViewById(R.id.clear).performClick();
        // The box is cleared before speaking, so the empty result must not keep an old query.
        result.findViewById(R.id.voice).performClick();
        speak(result);
        list("Sato", null);
        assertTrue(host.screen().contains("Yamada") && host.screen().contains("Suzuki"));
        assertEquals("", text(result, R.id.query));
    }

    @Test public void emptyQueryIsNotSubmittedAndBackOrBackdropClosesTheBox() {
        HomeActivity home = home(false);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // An empty query must not open a result screen.
        search(home, "");
        assertTrue(host.top() == home && home.findViewById(R.id.query).isShown());
        // Back closes only the box; Home must not finish.
        home.onBackPressed();
        host.pump();
        assertFalse(home.findViewById(R.id.query).isShown());
        assertFalse(home.isFinishing());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        ((ViewGroup) home.findViewById(R.id.search_box_frame)).getChildAt(0).performClick();
        // Tapping the backdrop also hides the box and shows the initial button again.
        assertFalse(home.findViewById(R.id.query).isShown());
        assertTrue(home.findViewById(R.id.initial_start).isShown());
    }

    @Test public void initialSearchListsTheCardsOfTheChosenRow() {
        HomeActivity home = home(false);
        home.findViewById(R.id.initial_start).performClick();
        InitialActivity initial = host.waitFor(InitialActivity.class);
        advance(300);
        // Search stays disabled until a row has been chosen.
        assertFalse(initial.findViewById(R.id.initial_search).isEnabled());
        ViewGroup names = (ViewGroup) choose(initial, 0, 3);
        // Two spacers, then "none", あ, か, さ ...: counts from card_count by the reading's row.
        assertEquals("|さ|    2|", texts(names.getChildAt(2 + 3)));
        // Counting rows あ1 か2 さ3 た4 な5 は6 ま7 や8, さ shows 2 (さとう, すずき), や shows 1 (やまだ) and た shows
        // 0.
        assertEquals("|や|    1|", texts(names.getChildAt(2 + 8)));
        assertEquals("|た|    0|", texts(names.getChildAt(2 + 4)));
        // Spacers and rows are all one row high, as the wheel's scroll arithmetic takes them.
        int rowHeight = initial.getResources().getDimensionPixelSize(R.dimen.initial_item_height);
        // A spacer must be exactly as tall as a kana row.
        assertEquals(rowHeight, names.getChildAt(0).getHeight());
        assertEquals(rowHeight, names.getChildAt(2 + 8).getHeight());
        assertEquals("さ", text(initial, R.id.name_badge_text));
        // Only the name page has a choice, so the company badge stays hidden.
        assertFalse(initial.findViewById(R.id.company_badge).isShown());
        initial.findViewById(R.id.initial_search).performClick();
        // Time for the transition to the result screen.
        advance(500);
        InitialResultActivity result = host.waitFor(InitialResultActivity.class);
        // The title uses a full-width colon, and the chosen row is written as さ行.
        assertEquals("Name：さ行", result.getSupportActionBar().getTitle().toString());
        ListView list = list("Suzuki", null);
        assertTrue(host.screen().contains("Sato"));
        // Yamada's reading is in the や row, so it is left out.
        assertFalse(host.screen().contains("Yamada"));

        tap(list, "Suzuki");
        host.waitFor(DetailActivity.class).onBackPressed();
        host.waitFor(InitialResultActivity.class);
        result.onBackPressed();
        host.waitFor(HomeActivity.class);
    }

    @Test public void emptyRowsAreSkippedBothTabsCombineAndTheStartButtonChangesTheRows() {
        HomeActivity home = home(false);
        home.findViewById(R.id.initial_start).performClick();
        InitialActivity initial = host.waitFor(InitialActivity.class);
        advance(300);
        // た has no company: the wheel moves on to the nearest row with cards (か).
        choose(initial, 1, 4);
        assertEquals("か", text(initial, R.id.company_badge_text));
        // Name さ together with company か leaves only Suzuki (すずき, かいと); Sato's company reading あくめ
        // drops it.
        choose(initial, 0, 3);
        initial.findViewById(R.id.initial_search).performClick();
        advance(500);
        InitialResultActivity result = host.waitFor(InitialResultActivity.class);
        assertEquals("Name：さ行　Company：か行", result.getSupportActionBar().getTitle().toString());
        list("Suzuki", null);
        assertFalse(host.screen().contains("Sato"));

        // The start button reopens the rows; a new choice reloads the list.
        advance(300);
        result.findViewById(R.id.initial_start).performClick();
        initial = host.waitFor(InitialActivity.class);
        advance(300);
        // Name や with company あ matches only Yamada (やまだ, あくめ).
        choose(initial, 0, 8);
        choose(initial, 1, 1);
        initial.findViewById(R.id.initial_search).performClick();
        advance(500);
        host.waitFor(InitialResultActivity.class);
        // The title is read from the earlier result instance, so that screen must have been
        // updated with the new rows.
        assertEquals("Name：や行　Company：あ行", result.getSupportActionBar().getTitle().toString());
        list("Yamada", "Suzuki");
    }

    @Test public void detailSearchOnAPaidPlanMatchesFieldsByStyle() {
        HomeActivity home = home(true);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        assertTrue(home.findViewById(R.id.detail).isShown());
        home.findViewById(R.id.detail).performClick();
        DetailSearchActivity form = host.waitFor(DetailSearchActivity.class);
        // Search stays disabled while no field is filled.
        assertFalse(form.findViewById(R.id.search).isEnabled());
        // Group: picked from the groups the server holds.
        View group = form.findViewById(R.id.detail_item_group);
        // Opens the picker screen, which lists the groups from the server.
        group.findViewById(R.id.input).performClick();
        host.waitFor(InputCardItemActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("Golf"), 10000));
        // labelled() finds the exact "Golf" text inside the list and taps it.
        labelled(host.top().findViewById(R.id.list), "Golf").performClick();
        host.waitFor(DetailSearchActivity.class);
        form.findViewById(R.id.search).performClick();
        host.waitFor(DetailSearchResultActivity.class);
        list("Sato", null);
        assertFalse(host.screen().contains("Yamada"));
        host.top().onBackPressed();
        host.waitFor(DetailSearchActivity.class);
        // Clearing the only filled field disables search again.
        group.findViewById(R.id.clear).performClick();
        assertFalse(form.findViewById(R.id.search).isEnabled());

        // Company: typed.
        form.findViewById(R.id.detail_item_company).findViewById(R.id.input).performClick();
        InputCardItemActivity input = host.waitFor(InputCardItemActivity.class);
        host.pump();
        // The input screen shows which field it edits.
        assertTrue(host.screen().contains("Company"));
        EditText field = input.findViewById(R.id.text);
        field.setText("acme");
        // The DONE key sends the text back to the form and closes the input screen.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor(DetailSearchActivity.class);
        // The typed value appears in the company row's own text view.
        assertEquals("acme", ((TextView) form.findViewById(R.id.detail_item_company).findViewById(R.id.text)).getText().toString());
        form.findViewById(R.id.search).performClick();
        host.waitFor(DetailSearchResultActivity.class);
        list("Sato", null);
        assertTrue(host.screen().contains("Yamada"));
        assertFalse(host.screen().contains("Suzuki"));
        host.top().onBackPressed();
        host.waitFor(DetailSearchActivity.class);

        // Name by voice: "a" is in both names, but only Yamada ends with it.
        form.findViewById(R.id.detail_item_name).findViewById(R.id.voice).performClick();
        // The company value set above is not cleared, so Suzuki stays out of this result.
        speak(form, "a");
        form.findViewById(R.id.search).performClick();
        host.waitFor(DetailSearchResultActivity.class);
        list("Sato", null);
        assertTrue(host.screen().contains("Yamada"));
        host.top().onBackPressed();
        host.waitFor(DetailSearchActivity.class);
        // backward changes how the name is matched; with "a" only Yamada stays, because Sato no
        // longer matches.
        form.findViewById(R.id.backward).performClick();
        form.findViewById(R.id.search).performClick();
        host.waitFor(DetailSearchResultActivity.class);
        ListView list = list("Yamada", null);
        assertFalse(host.screen().contains("Sato"));

        // Sends Yamada through the manpower item of the selection bar, and the result message is
        // then listed.
        batch(list, "Yamada", R.id.manpower);
        list("1 cards were sent for correction.", null);
    }

    @Test public void resultListOpensTheDetailAndADeleteBatchReloadsIt() {
        HomeActivity home = home(false);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        search(home, "acme");
        host.waitFor(SearchResultActivity.class);
        ListView list = list("Sato", null);
        tap(list, "Sato");
        host.waitFor(DetailActivity.class).onBackPressed();
        host.waitFor(SearchResultActivity.class);

        // Deleting Sato from the selection bar must reload the list without Sato and show the
        // count message.
        batch(list, "Sato", R.id.delete);
        list("1 cards were deleted.", "Sato");
        assertTrue(host.screen().contains("Yamada"));
    }

    @Test public void theTenthReturnFromADetailShowsAnInterstitialOnTheResultScreen() {
        HomeActivity home = home(false);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        search(home, "acme");
        host.waitFor(SearchResultActivity.class);
        ListView list = list("Sato", null);
        // commit writes synchronously, so the value is stored before the detail opens.
        home.getSharedPreferences("interstitialPer.xml", 0).edit().putInt("n", 10).commit();
        tap(list, "Sato");
        DetailActivity detail = host.waitFor(DetailActivity.class);
        // Waits until the detail has loaded its contents; the boolean result is not checked.
        host.pumpUntil(() -> host.screen().contains("Contact"), 10000);
        detail.onBackPressed();
        host.waitFor(SearchResultActivity.class);
        host.pump();
        // The dialog's text is the failure message; the check is only on its "Ad |" prefix.
        assertTrue(host.dialog(), host.dialog().startsWith("Ad |"));
    }

    @Test public void aListErrorIsShownAndTheInitialResultScreenThenCloses() {
        HomeActivity home = home(false);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        search(home, "acme");
        SearchResultActivity result = host.waitFor(SearchResultActivity.class);
        list("Sato", null);
        // Maintenance mode makes the next list request fail.
        host.server.setMaintenance(true, "Back at 10:00");
        search(result, "kite");
        // The error dialog shows the app's generic error string.
        assertTrue(host.pumpUntil(() -> host.dialog().contains(result.getString(R.string.error_unknown)), 10000));
        closeDialog();
        // On the keyword result screen the error leaves the screen open.
        assertTrue(host.top() == result && !result.isFinishing());

        host.server.setMaintenance(false, "");
        result.onBackPressed();
        host.waitFor(HomeActivity.class).findViewById(R.id.initial_start).performClick();
        InitialActivity initial = host.waitFor(InitialActivity.class);
        advance(300);
        choose(initial, 0, 3);
        // Maintenance is switched on only after the row choice, so the wheel's counts still load.
        host.server.setMaintenance(true, "Back at 10:00");
        initial.findViewById(R.id.initial_search).performClick();
        advance(500);
        host.waitFor(InitialResultActivity.class);
        // getString on the finished result activity only reads a resource, so any context gives
        // the same text.
        assertTrue(host.pumpUntil(() -> host.dialog().contains(result.getString(R.string.error_unknown)), 10000));
        closeDialog();
        // Here the initial result screen closes after the error dialog, which brings Home back.
        host.waitFor(HomeActivity.class);
    }
}
