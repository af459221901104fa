/*
 * Tests the card detail opened from Home, its full-screen image viewer, the owner's edit, delete
 * and correction actions, and the delete and correction batches started from Home's multi-select,
 * all against the card server that AppHost runs. Each test gets a fresh host in setUp and stops
 * its server in tearDown. addCard seeds an account and a card with two images, open logs in and
 * taps the card's row, and the tests then drive menus, dialogs and rows directly, waiting with
 * pumpUntil for the screen text to change. Screen state is read as " | "-joined view text, and a
 * few helpers read private fields by reflection.
 */
package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import api.request.DeleteCardRequest;
import api.request.MobileLoginExecutor;
import app.db.AppPreferences;
import jp.calvavo.thebcm.batch.CorrectBatchActivity;
import jp.calvavo.thebcm.detail.CardImageActivity;
import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.edit.EditCardActivity;
import jp.calvavo.thebcm.home.HomeActivity;

/** Card detail from Home, the full-screen image, the owner's actions and the batches from multi-select. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * The account that owns every card the tests create; addCard and open both rely on it.
     */
    static final String TOKEN = "T7";
    /**
     * Milliseconds of real time for each wait, longer than the 20 seconds AppHost allows inside
     * startLoggedIn and waitFor.
     */
    static final long WAIT = 30000;
    AppHost host;

    @Before public void setUp() throws Exception {
        // A new host, and so a new server, per test, so no card or account carries over between
        // tests.
        host = new AppHost();
    }

    @After public void tearDown() {
        host.close();
    }

    // ---- detail and its rows ----

    @Test public void detailShowsTheCardWithImagesAndFeedsLastViewed() {
        DetailActivity detail = open(host, addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        String rows = rows(detail);
        // Texts expected from the card addCard stores, from the name and reading through the
        // address, numbers and links to the group and the empty record section.
        for (String s : new String[] {"Sales", "Manager", "やまだはなこ", "YamadaHanako", "Acme", "100-0001 TokyoChiyoda 1-1",
                "03-1111-2222", "090-3333-4444", "hanako@acme.example", "acme.example", "hanako.y", "Clients", "No records yet", "Add a record"}) {
            assertTrue(s + " in " + rows, rows.contains(s));
        }
        // The card is TOKEN's own, so no owner line appears;
        // sharedCardShowsItsOwnerAndNoOwnerActions checks the other case.
        assertFalse(rows, rows.contains("Owner"));
        // 300 is the width of the front JPEG from addCard, so the front side is what the row
        // shows.
        assertEquals(300, image(detail).getWidth());
        // One address, one map row under it, loaded (spinner gone, map shown).
        int maps = 0;
        // Rows are rebuilt through the adapter rather than read from the list's children, so rows
        // off screen are counted too.
        for (int i = 0; i < ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount(); i++) {
            View map = row(detail, i).findViewById(R.id.map_frame);
            if (map.getVisibility() == View.VISIBLE) {
                maps++;
                assertEquals(View.VISIBLE, map.findViewById(R.id.map_image).getVisibility());
                assertEquals(View.GONE, map.findViewById(R.id.map_progress).getVisibility());
            }
        }
        assertEquals(1, maps);
        // Back on Home, page 0 must come to list the card just opened, showing that viewing the
        // detail fed that page.
        detail.onBackPressed();
        HomeActivity home = host.waitFor(HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("YamadaHanako"), WAIT));
    }

    @Test public void rowActionsDialTextMailBrowseMapAndSkype() {
        // Registers a handler for exactly the intent the skype row sends, so the package manager
        // resolves it.
        ResolveInfo skype = new ResolveInfo();
        skype.activityInfo = new ActivityInfo();
        skype.activityInfo.packageName = "com.skype.raider";
        skype.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("skype:hanako.y?call")), skype);
        DetailActivity detail = open(host, addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        // tapRow matches text at the start of a view's text, and the trailing " |" in
        // "acme.example |" makes it match only a view whose whole text is that domain.
        for (String row : new String[] {"03-1111-2222", "090-3333-4444", "hanako@acme.example", "acme.example |", "100-0001", "hanako.y"}) {
            // The mobile row's second icon: a text message.
            tapRow(detail, row, row.startsWith("090"));
            // Each intent leaves through AppHost's step, which files it under external because it
            // names no component of this app.
            host.pump();
        }
        String[] expected = {Intent.ACTION_DIAL + " tel:03-1111-2222", Intent.ACTION_SENDTO + " smsto:090-3333-4444",
                Intent.ACTION_SENDTO + " mailto:hanako@acme.example", Intent.ACTION_VIEW + " http://acme.example",
                Intent.ACTION_VIEW + " geo:0,0?q=100-0001%20TokyoChiyoda%201-1", Intent.ACTION_VIEW + " skype:hanako.y?call"};
        // Exactly six external intents in tap order: no row sent two and nothing else left the
        // app.
        assertEquals(expected.length, host.external.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], host.external.get(i).getAction() + " " + host.external.get(i).getData());
        }
        // The mail intent also carries a body starting with the company, department and name
        // lines.
        assertTrue(host.external.get(2).getStringExtra(Intent.EXTRA_TEXT).startsWith("Acme\nSales\nYamadaHanako "));
    }

    @Test public void sharedCardShowsItsOwnerAndNoOwnerActions() {
        // Another account in the same group as TOKEN's owns this card, so TOKEN sees it as shared.
        host.server.addAccount("T7s", "Jiro Sato", "Tablet", "Sales");
        host.account(TOKEN);
        host.server.addCard("T7s", "{\"lname\":\"Kato\",\"fname\":\"Ken\",\"lnamer\":\"かとう\",\"cname\":\"Kite\",\"cnamer\":\"かいと\"}");
        // A null id tells open the card has no images, so it waits only for the name.
        DetailActivity detail = open(host, null, "KatoKen");
        assertTrue(rows(detail), rows(detail).contains("Owner: Jiro Sato"));
        assertFalse(rows(detail), rows(detail).contains("Add a record"));
        // The menu is built directly; the delete item is absent for another account's card.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.delete));
    }

    @Test public void cardGoneOnTheServerClosesTheDetailAndTheListReloads() throws Exception {
        String id = addCard(host, "Yamada", "Hanako");
        // A second card stays, so its row on the reloaded list shows the reload happened.
        host.server.addCard(TOKEN, "{\"lname\":\"Ito\",\"lnamer\":\"いとう\"}");
        host.startLoggedIn(TOKEN);
        assertTrue(host.pumpUntil(() -> host.screen().contains("YamadaHanako"), WAIT));
        // Deleted on another device while the list still shows it.
        new MobileLoginExecutor<Void>().execute(new AppPreferences(RuntimeEnvironment.getApplication()).createHttpSession(),
                (address, version, cookies) -> new DeleteCardRequest(address, version, cookies, id));
        clickRow(host, "YamadaHanako");
        assertTrue(host.pumpUntil(() -> host.dialog().contains("no longer exists"), WAIT));
        positive(host);
        // Confirming the dialog closes the detail and returns to Home.
        assertTrue(host.pumpUntil(() -> host.top() instanceof HomeActivity, WAIT));
        assertTrue(host.screen(), host.pumpUntil(() -> !host.screen().contains("YamadaHanako") && host.screen().contains("Ito"), WAIT));
    }

    @Test public void imageOpensFullScreenFlipsAndReturnsTheSide() {
        DetailActivity detail = open(host, addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        // Row 0 holds the card image.
        row(detail, 0).findViewById(R.id.image).performClick();
        CardImageActivity viewer = host.waitFor(CardImageActivity.class);
        // Portrait: the wide front is turned upright.
        assertEquals(180, shown(viewer).getWidth());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.backside));
        // The back JPEG is 200x120; turned upright it is shown 120 wide.
        assertEquals(120, shown(viewer).getWidth());
        viewer.onBackPressed();
        host.waitFor(DetailActivity.class);
        host.pump();
        // After returning, the detail shows the side the viewer ended on: the back, 200 wide.
        assertEquals(200, image(detail).getWidth());
    }

    // ---- the owner's actions ----

    @Test public void editOpensTheEditorWithTheCardAndTheDetailShowsTheChange() {
        DetailActivity detail = open(host, addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        // The menu item is fed straight to the handler, as a tap on it would be.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        EditCardActivity edit = host.waitFor(EditCardActivity.class);
        EditText lname = edit.findViewById(R.id.lname);
        assertEquals("Yamada", lname.getText().toString());
        lname.setText("Tanaka");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        // Confirms the upload dialog; the editor returns to the detail, which must reload before
        // the changed last name joins the first.
        positive(host);
        host.waitFor(DetailActivity.class);
        assertTrue(rows(detail), host.pumpUntil(() -> rows(detail).contains("TanakaHanako"), WAIT));
    }

    @Test public void deleteAsksFirstThenRemovesTheCard() {
        DetailActivity detail = open(host, addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Read without pumping: the confirmation is showing as soon as the menu call returns.
        assertTrue(host.dialog(), host.dialog().contains("Delete this card?"));
        positive(host);
        host.waitFor(HomeActivity.class);
        assertTrue(host.screen(), host.pumpUntil(() -> !host.screen().contains("YamadaHanako"), WAIT));
    }

    @Test public void correctionRequestShowsCorrectionsLeftAndTheNewStatus() {
        DetailActivity detail = open(host, addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        // The correction item shows for an own card not yet requested and is hidden once the card
        // reads Requested.
        assertTrue(menu(detail).findItem(R.id.manpower).isVisible());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.manpower));
        // The count is the server's allowance for TOKEN before any request.
        assertTrue(host.dialog(), host.dialog().contains("Corrections left: 5"));
        positive(host);
        assertTrue(rows(detail), host.pumpUntil(() -> rows(detail).contains("Requested"), WAIT));
        assertFalse(menu(detail).findItem(R.id.manpower).isVisible());
    }

    @Test public void correctionOverTheAllowanceShowsTheOverLimitDialog() {
        String id = addCard(host, "Yamada", "Hanako");
        // With this plan the server allows no correction, so the confirmed request meets the
        // over-limit dialog and the card stays unrequested.
        host.server.setPlan(TOKEN, 100, 100, 0, 1);
        DetailActivity detail = open(host, id, "YamadaHanako");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.manpower));
        positive(host);
        assertTrue(host.dialog(), host.pumpUntil(() -> host.dialog().contains("not enough corrections left"), WAIT));
        assertTrue(host.dialog(), host.dialog().contains(": 0"));
        assertFalse(rows(detail).contains("Requested"));
    }

    // ---- batches from multi-select on Home ----

    @Test public void deleteBatchDeletesTheSelectedCardsAndTheListReloads() {
        HomeActivity home = homeWithThreeCards();
        // select long-presses both rows, checks the action mode title reads 2, then triggers
        // delete.
        select(home, R.id.delete, "YamadaHanako", "SatoJiro");
        assertTrue(host.dialog(), host.dialog().contains("Delete 2 cards?"));
        positive(host);
        // The message counts both cards, after which the reloaded list drops the first and keeps
        // the third.
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("2 cards were deleted."), WAIT));
        assertTrue(host.pumpUntil(() -> !host.screen().contains("YamadaHanako") && host.screen().contains("SuzukiIchiro"), WAIT));
    }

    @Test public void deleteBatchRetriedAfterAServerErrorCountsTheCardsDeletedBeforeIt() {
        HomeActivity home = homeWithThreeCards();
        // The second delete meets a server error (500) once; the server answers the others.
        com.sun.net.httpserver.HttpServer http = ReflectionHelpers.getField(host.server, "http");
        // A one-element array so the lambda can change the count.
        int[] calls = {0};
        http.createContext("/service/m_card/", ex -> {
            if (++calls[0] == 2) {
                // The context is removed on the failing call, so the failure happens only once;
                // every other call is handed to the server's handle method.
                http.removeContext("/service/m_card/");
                // Length -1 sends the status with no body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
            } else {
                ReflectionHelpers.callInstanceMethod(host.server, "handle",
                        ReflectionHelpers.ClassParameter.from(com.sun.net.httpserver.HttpExchange.class, ex));
            }
        });
        select(home, R.id.delete, "YamadaHanako", "SatoJiro");
        positive(host);
        // The error screen's retry resumes the batch; the final message still counts both cards,
        // the one deleted before the error included.
        host.waitFor(jp.calvavo.thebcm.error.ErrorActivity.class).findViewById(R.id.retry).performClick();
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("2 cards were deleted."), WAIT));
    }

    @Test public void correctBatchRequestsEachSelectedCard() {
        HomeActivity home = homeWithThreeCards();
        select(home, R.id.manpower, "YamadaHanako", "SatoJiro");
        // The confirmation names the card count and the corrections left.
        assertTrue(host.dialog(), host.dialog().contains("2 cards?") && host.dialog().contains(": 5"));
        positive(host);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("2 cards were sent for correction."), WAIT));
        // The exact joined text fixes the row order and shows Requested only after the two
        // selected cards, not after SuzukiIchiro.
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("SatoJiro | Requested | SuzukiIchiro | や | YamadaHanako | Acme | Requested"), WAIT));
    }

    @Test public void correctBatchOverTheAllowanceShowsTheOverLimitDialog() {
        HomeActivity home = homeWithThreeCards();
        // With this plan one correction is left for two cards, so the dialog reports ": 1" and
        // "Requested: 2".
        host.server.setPlan(TOKEN, 100, 100, 1, 1);
        select(home, R.id.manpower, "YamadaHanako", "SatoJiro");
        positive(host);
        host.waitFor(CorrectBatchActivity.class);
        assertTrue(host.dialog(), host.pumpUntil(() -> host.dialog().contains("not enough corrections left"), WAIT));
        assertTrue(host.dialog(), host.dialog().contains(": 1") && host.dialog().contains("Requested: 2"));
        // Dismissing the over-limit dialog leaves the batch screen for Home.
        positive(host);
        host.waitFor(HomeActivity.class);
        host.pump();
        // No card reads Requested: nothing was sent over the allowance.
        assertEquals(0, count(host.screen(), "Requested"));
    }

    // ---- helpers ----

    /** The account (group Sales) and an own card with front (300x180) and back (200x120) images. */
    static String addCard(AppHost host, String lname, String fname) {
        // account adds a token only once, so several addCard calls in one test are fine.
        host.account(TOKEN);
        // Only lname and fname vary; the reading, company and contact fields are the same for
        // every card this adds, which the detail tests search for.
        String id = host.server.addCard(TOKEN, "{\"lname\":\"" + lname + "\",\"fname\":\"" + fname + "\",\"lnamer\":\"やまだ\","
                + "\"fnamer\":\"はなこ\",\"cname\":\"Acme\",\"cnamer\":\"あくめ\",\"assign\":\"Sales\",\"title\":\"Manager\","
                + "\"group\":\"Clients\",\"address1\":{\"zip\":\"100-0001\",\"address1\":\"Tokyo\",\"address2\":\"Chiyoda 1-1\","
                + "\"tel1\":\"03-1111-2222\",\"tel2\":\"090-3333-4444\",\"email\":\"hanako@acme.example\",\"url\":\"acme.example\","
                + "\"skype\":\"hanako.y\"}}");
        // Side 1 gets the 300x180 JPEG and side 2 the 200x120 one; tests tell the sides apart by
        // width.
        host.server.setImage(id, 1, jpeg(300, 180));
        host.server.setImage(id, 2, jpeg(200, 120));
        return id;
    }

    /** Starts the app logged in and taps the Home row showing name; returns the detail once it is loaded. */
    static DetailActivity open(AppHost host, String id, String name) {
        // Starts the app, so open can run only once per test.
        host.startLoggedIn(TOKEN);
        clickRow(host, name);
        DetailActivity detail = host.waitFor(DetailActivity.class);
        // Waits until the name row is built and, for a card with images, until the image view
        // holds a bitmap; a null id skips the image wait.
        assertTrue(host.pumpUntil(() -> rows(detail).contains(name) && (id == null || image(detail) != null), WAIT));
        return detail;
    }

    HomeActivity homeWithThreeCards() {
        addCard(host, "Yamada", "Hanako");
        // Two cards without images; the wait below uses SuzukiIchiro as the sign that Home's list
        // has loaded.
        host.server.addCard(TOKEN, "{\"lname\":\"Sato\",\"fname\":\"Jiro\",\"lnamer\":\"さとう\"}");
        host.server.addCard(TOKEN, "{\"lname\":\"Suzuki\",\"fname\":\"Ichiro\",\"lnamer\":\"すずき\"}");
        HomeActivity home = host.startLoggedIn(TOKEN);
        assertTrue(host.pumpUntil(() -> host.screen().contains("SuzukiIchiro"), WAIT));
        return home;
    }

    /** Long-presses the rows showing the names, then picks the action bar item. */
    void select(HomeActivity home, int item, String... names) {
        for (String name : names) {
            // Retries until the row is on screen; longClickRow returns the listener's answer, so a
            // row found but not handled keeps the loop going.
            assertTrue(name, host.pumpUntil(() -> longClickRow(home.getWindow().getDecorView(), name), WAIT));
            host.pump();
        }
        // AppCompat keeps its action mode in a private delegate field, read here by name.
        androidx.appcompat.view.ActionMode mode = ReflectionHelpers.getField(home.getDelegate(), "mActionMode");
        // The mode's title is the number of rows selected, e.g. "2" for two names.
        assertEquals(String.valueOf(names.length), mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Clicks the positive button of the newest dialog, which must be an AppCompat AlertDialog,
     * then pumps about 300 ms so its handler's work gets started.
     */
    static void positive(AppHost host) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    static int count(String text, String part) {
        // The limit -1 keeps trailing empty parts, so a match at the end still counts; e.g. "a |
        // Requested" splits into two parts, giving 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static byte[] jpeg(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank image of the given size; only its dimensions matter to the tests.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void clickRow(AppHost host, String text) {
        // Retries until the row is on screen and handled; the failure message shows the current
        // screen.
        assertTrue(text + " in " + host.screen(),
                host.pumpUntil(() -> rowOnScreen(host.top().getWindow().getDecorView(), text, false), WAIT));
    }

    static boolean longClickRow(View root, String text) {
        return rowOnScreen(root, text, true);
    }

    /** Taps (or long-presses) the row of the list on screen that shows text. */
    static boolean rowOnScreen(View v, String text, boolean longClick) {
        // A list with no visible area is skipped, so only lists actually showing are searched.
        if (v instanceof ListView && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    // Child i is the i-th row on screen, so its adapter position adds the first
                    // visible position; e.g. child 2 with first visible 5 is position 7.
                    int position = list.getFirstVisiblePosition() + i;
                    long id = list.getItemIdAtPosition(position);
                    // A long-press calls the listener directly and returns its answer; a tap goes
                    // through performItemClick, which returns whether a listener ran.
                    return longClick ? list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position, id)
                            : list.performItemClick(list.getChildAt(i), position, id);
                }
            }
        }
        // Otherwise searches children depth-first and stops at the first row handled; a list whose
        // matching row was not handled has already returned false above.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (rowOnScreen(((ViewGroup) v).getChildAt(i), text, longClick)) {
                return true;
            }
        }
        return false;
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        // Unlike AppHost.screen, the trailing " | " is kept, which lets tapRow match a whole text
        // such as "acme.example |".
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** A detail row as the list builds it (its clicks reach the list as on screen). */
    static View row(DetailActivity detail, int position) {
        ListView list = detail.findViewById(R.id.list);
        // A null convertView makes the adapter build a fresh row on every call, so changes made to
        // a returned row do not reach the screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of all detail rows, top to bottom. */
    static String rows(DetailActivity detail) {
        ListAdapter adapter = ((ListView) detail.findViewById(R.id.list)).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The rows' texts run together, each ending in " | ".
            b.append(texts(row(detail, i)));
        }
        return b.toString();
    }

    /** Taps the detail row showing text (its second icon when icon2). */
    static void tapRow(DetailActivity detail, String text, boolean icon2) {
        ListView list = detail.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(detail, i);
            // Prefixing " | " makes text match only at the start of a view's text; e.g. "100-0001"
            // finds the address row, whose text begins with the zip.
            if ((" | " + texts(row)).contains(" | " + text)) {
                if (icon2) {
                    row.findViewById(R.id.simple_icon2).performClick();
                } else {
                    // performItemClick goes through the list's item listener as a tap on the row
                    // would.
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                return;
            }
        }
        // No row matched; the message lists every row's text.
        throw new AssertionError(text + " not in " + rows(detail));
    }

    static RoboMenu menu(DetailActivity detail) {
        RoboMenu menu = new RoboMenu(detail);
        // A fresh menu per call, so item visibility reflects the detail's current state.
        detail.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The card image the detail shows. */
    static Bitmap image(DetailActivity detail) {
        // The view's bitmap is read from its field by name; null until the image has loaded, which
        // open waits out.
        return ReflectionHelpers.getField(row(detail, 0).findViewById(R.id.image), "cardBitmap");
    }

    static Bitmap shown(CardImageActivity viewer) {
        return ReflectionHelpers.getField(viewer.findViewById(R.id.image), "bitmap");
    }
}
