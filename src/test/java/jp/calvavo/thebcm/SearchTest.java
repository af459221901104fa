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

import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.home.HomeActivity;
import jp.calvavo.thebcm.initial.InitialActivity;
import jp.calvavo.thebcm.initial.InitialResultActivity;
import jp.calvavo.thebcm.input.InputCardItemActivity;
import jp.calvavo.thebcm.search.DetailSearchActivity;
import jp.calvavo.thebcm.search.DetailSearchResultActivity;
import jp.calvavo.thebcm.search.SearchResultActivity;

/** Issue 6: keyword search (with voice), initial-letter search and detail search, from Home. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final String TOKEN = "T6";
    private AppHost host;

    @Before public void setUp() throws Exception {
        host = new AppHost();
        host.server.addAccount(TOKEN, "Taro Yamada", "Pixel", "Sales");
        card("Yamada", "やまだ", "Acme", "あくめ");
        card("Suzuki", "すずき", "Kite Works", "かいと");
        card("Sato", "さとう", "Acme", "あくめ");
    }

    @After public void tearDown() {
        host.close();
    }

    private void card(String lname, String lnamer, String cname, String cnamer) {
        host.server.addCard(TOKEN, "{\"lname\":\"" + lname + "\",\"lnamer\":\"" + lnamer + "\",\"cname\":\"" + cname
                + "\",\"cnamer\":\"" + cnamer + "\"}");
    }

    private void advance(long ms) {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.pump();
        }
    }

    private void show(String label) {
        System.out.println(label + ": " + host.top().getClass().getSimpleName() + " :: " + host.screen() + " || dialog " + host.dialog());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses an item of the selection's action bar (a tap on it or on its overflow entry). */
    private void action(int id) {
        androidx.appcompat.widget.ActionBarContextView bar = find(host.top().getWindow().getDecorView(),
                androidx.appcompat.widget.ActionBarContextView.class);
        androidx.appcompat.widget.ActionMenuView menu = find(bar, androidx.appcompat.widget.ActionMenuView.class);
        menu.getMenu().performIdentifierAction(id, 0);
        host.pump();
    }

    private int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            StringBuilder b = new StringBuilder();
            if (find(v, TextView.class) != null && texts(v).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return b.toString();
    }

    @Test public void keyword() {
        HomeActivity home = host.startLoggedIn(TOKEN);
        host.pumpUntil(() -> false, 2000);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        show("home box");
        home.findViewById(R.id.voice).performClick();
        host.pump();
        Intent speech = host.external.get(host.external.size() - 1);
        System.out.println("EXTERNAL " + speech);
        Intent answer = new Intent();
        answer.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("acme", "acne")));
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK, answer);
        SearchResultActivity result = host.waitFor(SearchResultActivity.class);
        assertTrue(host.pumpUntil(() -> host.screen().contains("Sato"), 10000));
        show("result");
        ListView list = result.findViewById(R.id.list);
        int sato = row(list, "Sato");
        list.performItemClick(list.getChildAt(sato), sato, 0);
        host.waitFor(DetailActivity.class);
        show("detail");
        host.top().onBackPressed();
        host.waitFor(SearchResultActivity.class);
        show("back from detail");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(sato), sato, 0);
        host.pump();
        show("selected");
        action(R.id.delete);
        show("delete dialog");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        host.pump();
        show("after ok");
        host.pumpUntil(() -> host.top() instanceof SearchResultActivity && !host.screen().contains("Sato"), 5000);
        show("after delete");
    }

    @Test public void initial() {
        HomeActivity home = host.startLoggedIn(TOKEN);
        host.pumpUntil(() -> home.findViewById(R.id.initial_start) != null && home.findViewById(R.id.initial_start).isShown(), 5000);
        home.findViewById(R.id.initial_start).performClick();
        InitialActivity initial = host.waitFor(InitialActivity.class);
        advance(300);
        show("initial");
        ViewGroup list = initial.findViewById(R.id.initial_list);
        list.getChildAt(2 + 3).performClick();
        advance(1000);
        show("after click");
        initial.findViewById(R.id.initial_search).performClick();
        advance(500);
        host.waitFor(InitialResultActivity.class);
        host.pumpUntil(() -> host.screen().contains("Sato"), 5000);
        show("initial result");
    }

    @Test public void detail() {
        host.server.setPlan(TOKEN, 1000, 100, 5, 0);
        HomeActivity home = host.startLoggedIn(TOKEN);
        host.pumpUntil(() -> false, 2000);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        show("home box paid");
        home.findViewById(R.id.detail).performClick();
        DetailSearchActivity d = host.waitFor(DetailSearchActivity.class);
        show("detail");
        d.findViewById(R.id.detail_item_company).findViewById(R.id.input).performClick();
        InputCardItemActivity in = host.waitFor(InputCardItemActivity.class);
        host.pump();
        show("input");
        EditText t = in.findViewById(R.id.text);
        t.setText("acme");
        t.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor(DetailSearchActivity.class);
        show("detail filled");
        d.findViewById(R.id.search).performClick();
        host.waitFor(DetailSearchResultActivity.class);
        host.pumpUntil(() -> host.screen().contains("Sato"), 5000);
        show("detail result");
    }
}
