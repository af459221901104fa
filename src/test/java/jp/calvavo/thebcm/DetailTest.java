package jp.calvavo.thebcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import jp.calvavo.thebcm.detail.CardImageActivity;
import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.home.HomeActivity;

/** Issue 7: card detail from Home, the full-screen image, the owner's actions. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    static final String TOKEN = "T7";
    static final String CARD = "{\"lname\":\"Yamada\",\"fname\":\"Hanako\",\"lnamer\":\"やまだ\",\"fnamer\":\"はなこ\","
            + "\"cname\":\"Acme\",\"cnamer\":\"あくめ\",\"assign\":\"Sales\",\"title\":\"Manager\",\"group\":\"Clients\","
            + "\"address1\":{\"zip\":\"100-0001\",\"address1\":\"Tokyo\",\"address2\":\"Chiyoda 1-1\",\"tel1\":\"03-1111-2222\","
            + "\"tel2\":\"090-3333-4444\",\"email\":\"hanako@acme.example\",\"url\":\"acme.example\",\"skype\":\"hanako.y\"}}";
    AppHost host;

    @Before public void setUp() throws Exception {
        host = new AppHost();
    }

    @After public void tearDown() {
        host.close();
    }

    static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Home with the card (front 300x180, back 200x120) on the Name tab, then the tap on its row. */
    DetailActivity openDetail() throws Exception {
        host.account(TOKEN);
        String id = host.server.addCard(TOKEN, CARD);
        host.server.setImage(id, 1, jpeg(300, 180));
        host.server.setImage(id, 2, jpeg(200, 120));
        host.startLoggedIn(TOKEN);
        clickRow("YamadaHanako");
        DetailActivity detail = host.waitFor(DetailActivity.class);
        assertTrue(rows(detail) + image(detail) + host.dialog(), host.pumpUntil(() -> rows(detail).contains("Tokyo") && image(detail) != null, 10000));
        return detail;
    }

    @Test public void detailShowsTheCardAndItsImagesAndFeedsLastViewed() throws Exception {
        DetailActivity detail = openDetail();
        String rows = rows(detail);
        for (String s : new String[] {"Sales", "Manager", "やまだはなこ", "YamadaHanako", "Acme", "100-0001 TokyoChiyoda 1-1",
                "03-1111-2222", "090-3333-4444", "hanako@acme.example", "acme.example", "hanako.y", "Clients", "No records yet"}) {
            assertTrue(s + " in " + rows, rows.contains(s));
        }
        assertFalse(rows.contains("Owner"));
        assertEquals(300, image(detail).getWidth());
        detail.onBackPressed();
        HomeActivity home = host.waitFor(HomeActivity.class);
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("YamadaHanako"), 10000));
    }

    @Test public void imageOpensFullScreenFlipsAndReturnsTheSide() throws Exception {
        DetailActivity detail = openDetail();
        row(detail, 0).findViewById(R.id.image).performClick();
        CardImageActivity viewer = host.waitFor(CardImageActivity.class);
        // Portrait: the wide front is turned upright.
        assertEquals(180, shown(viewer).getWidth());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.backside));
        assertEquals(120, shown(viewer).getWidth());
        viewer.onBackPressed();
        host.waitFor(DetailActivity.class);
        host.pump();
        assertEquals(200, image(detail).getWidth());
    }

    // ---- helpers ----

    void clickRow(String text) {
        assertTrue(text + " in " + host.screen(), host.pumpUntil(() -> clickRow(host.top().getWindow().getDecorView(), text), 10000));
    }

    /** Taps the row of the list on screen that shows text. */
    static boolean clickRow(View v, String text) {
        if (v instanceof ListView && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickRow(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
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
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of all detail rows, top to bottom. */
    static String rows(DetailActivity detail) {
        ListAdapter adapter = ((ListView) detail.findViewById(R.id.list)).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            b.append(texts(row(detail, i)));
        }
        return b.toString();
    }

    /** Taps the detail row showing text (its second icon when icon2). */
    static void tapRow(DetailActivity detail, String text, boolean icon2) {
        ListView list = detail.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(detail, i);
            if (texts(row).contains(text)) {
                if (icon2) {
                    row.findViewById(R.id.simple_icon2).performClick();
                } else {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(detail));
    }

    /** The card image the detail shows. */
    static Bitmap image(DetailActivity detail) {
        return (Bitmap) field(row(detail, 0).findViewById(R.id.image), "cardBitmap");
    }

    static Bitmap shown(CardImageActivity viewer) {
        return (Bitmap) field(viewer.findViewById(R.id.image), "bitmap");
    }

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
