/*
 * Checks the contact records shown for a card, using DetailTest's helpers to add a card, open its
 * detail and read or tap rows by their text. addRecords puts records on the server directly,
 * record i dated on day i of one month, so their order and dates are known in advance. Tests move
 * between the detail, the editor, the calendar, the pager and the full list with host.waitFor.
 * They wait with pumpUntil up to WAIT, because rows and pages fill in after loading. page and
 * tapDay walk the view tree to read the pager page on screen and to click one calendar cell.
 */
package jp.calvavo.thebcm;

import static jp.calvavo.thebcm.DetailTest.WAIT;
import static jp.calvavo.thebcm.DetailTest.rows;
import static jp.calvavo.thebcm.DetailTest.tapRow;
import static jp.calvavo.thebcm.DetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.squareup.timessquare.CalendarCellView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import jp.calvavo.thebcm.detail.DetailActivity;
import jp.calvavo.thebcm.record.CalendarActivity;
import jp.calvavo.thebcm.record.EditRecordActivity;
import jp.calvavo.thebcm.record.RecordListActivity;
import jp.calvavo.thebcm.record.ShowRecordActivity;

/** Contact records of a card: add one (with the calendar), the pager, the list. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * A fresh host per test, closed in tearDown; setUp does not log in, because each test starts
     * through DetailTest's helpers.
     */
    private AppHost host;

    @Before public void setUp() throws Exception {
        host = new AppHost();
    }

    @After public void tearDown() {
        host.close();
    }

    @Test public void recordAddedFromTheDetailWithADateFromTheCalendarIsShown() {
        DetailActivity detail = DetailTest.open(host, DetailTest.addCard(host, "Yamada", "Hanako"), "YamadaHanako");
        tapRow(detail, "Add a record", false);
        EditRecordActivity edit = host.waitFor(EditRecordActivity.class);
        ((EditText) edit.findViewById(R.id.subject)).setText("Meeting");
        ((EditText) edit.findViewById(R.id.memo)).setText("Price list");
        edit.findViewById(R.id.date_layout).performClick();
        CalendarActivity calendar = host.waitFor(CalendarActivity.class);
        // Today's year and month with the day set to 15; tapDay matches the cell by year and day
        // of year.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DATE, 15);
        // tapDay returns false until the calendar's cells exist and the matching one takes the
        // click, so pumpUntil retries it.
        assertTrue(host.pumpUntil(() -> tapDay(calendar.getWindow().getDecorView(), day), WAIT));
        host.waitFor(EditRecordActivity.class);
        // The expected text is the four-digit year, the two-digit month, 15 and the weekday
        // abbreviation in the default locale, all from the same Calendar.
        String date = String.format("%1$tY/%1$tm/15 (%1$ta)", day);
        assertTrue(host.screen(), host.screen().contains(date));
        // Saving goes through the menu handler directly and must first ask for confirmation.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        assertTrue(host.dialog(), host.dialog().contains("Save this record?"));
        DetailTest.positive(host);
        host.waitFor(DetailActivity.class);
        // The new row reads as date, subject and memo joined by " | ".
        assertTrue(rows(detail), host.pumpUntil(() -> rows(detail).contains(date + " | Meeting | Price list"), WAIT));
    }

    @Test public void recordsOpenInThePagerFromTheDetailAndFromTheList() {
        String id = DetailTest.addCard(host, "Yamada", "Hanako");
        // Four dated records; the detail lists only three of them, so the fourth is reachable only
        // from the full list.
        addRecords(id, 4);
        DetailActivity detail = DetailTest.open(host, id, "YamadaHanako");
        assertTrue(host.pumpUntil(() -> rows(detail).contains("Visit 3"), WAIT));
        assertFalse(rows(detail).contains("Visit 4"));
        // Tapping the second record's row opens the pager on that record's page.
        tapRow(detail, "2024/01/02", false);
        ShowRecordActivity show = host.waitFor(ShowRecordActivity.class);
        assertTrue(host.pumpUntil(() -> page(show).contains("2024/01/02 (Tue) | Visit 2 | Memo 2"), WAIT));
        show.onBackPressed();
        host.waitFor(DetailActivity.class);
        tapRow(detail, "All records", false);
        RecordListActivity list = host.waitFor(RecordListActivity.class);
        ((android.widget.ListView) list.findViewById(R.id.list)).setSelection(3);
        DetailTest.clickRow(host, "Visit 4");
        ShowRecordActivity fourth = host.waitFor(ShowRecordActivity.class);
        assertTrue(host.pumpUntil(() -> page(fourth).contains("Visit 4"), WAIT));
        // The pager opens on the tapped record, and pages count from 0, so the fourth record is
        // item 3.
        assertEquals(3, ((ViewPager) fourth.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test public void recordAddedFromTheListWithNoSubjectIsSavedAndShown() {
        String id = DetailTest.addCard(host, "Yamada", "Hanako");
        // Twelve records, more than fit at first, so the last one is off screen when the list
        // opens.
        addRecords(id, 12);
        DetailActivity detail = DetailTest.open(host, id, "YamadaHanako");
        assertTrue(host.pumpUntil(() -> rows(detail).contains("All records"), WAIT));
        tapRow(detail, "All records", false);
        RecordListActivity list = host.waitFor(RecordListActivity.class);
        host.pump();
        assertFalse(host.screen().contains("Visit 12"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        EditRecordActivity edit = host.waitFor(EditRecordActivity.class);
        ((EditText) edit.findViewById(R.id.memo)).setText("Call back");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        DetailTest.positive(host);
        host.waitFor(RecordListActivity.class);
        // The list scrolls to the new (last) record.
        assertTrue(host.screen(), host.pumpUntil(() -> host.screen().contains("Call back"), WAIT));
    }

    @Test public void recordWithoutADateShowsNoDateInARecycledListRow() {
        String id = DetailTest.addCard(host, "Yamada", "Hanako");
        addRecords(id, 12);
        // A thirteenth record with no record_datetime2 field, so it has no date.
        host.server.addRecord(DetailTest.TOKEN, "{\"card_sync_id\":\"" + id + "\",\"record_subject\":\"Call\",\"record_memo\":\"No date\",\"record_keyword\":\"\"}");
        DetailActivity detail = DetailTest.open(host, id, "YamadaHanako");
        assertTrue(host.pumpUntil(() -> rows(detail).contains("All records"), WAIT));
        tapRow(detail, "All records", false);
        RecordListActivity list = host.waitFor(RecordListActivity.class);
        host.pump();
        // Scrolled down, the list binds the last records into rows that showed dated ones.
        android.widget.ListView view = list.findViewById(R.id.list);
        // Scrolls 100 px per pass until the dateless record is on screen, by then in a row
        // recycled from a dated record.
        assertTrue(host.screen(), host.pumpUntil(() -> {
            view.scrollListBy(100);
            return host.screen().contains("No date");
        }, WAIT));
        // No visible row may show the dateless memo together with a year prefix, which would be a
        // date left over from the row's earlier use.
        for (int i = 0; i < view.getChildCount(); i++) {
            String row = texts(view.getChildAt(i));
            assertFalse(row, row.contains("No date") && row.contains("2024/"));
        }
    }

    private void addRecords(String cardId, int n) {
        for (int i = 1; i <= n; i++) {
            // Record i gets day i as two digits, so n must stay within the month's days, plus
            // subject Visit i and memo Memo i; for example, i = 4 gives day 04, Visit 4 and Memo
            // 4.
            host.server.addRecord(DetailTest.TOKEN, String.format("{\"card_sync_id\":\"%s\",\"record_datetime2\":\"2024-01-%02d 10:00:00.0\","
                    + "\"record_subject\":\"Visit %d\",\"record_memo\":\"Memo %d\",\"record_keyword\":\"\"}", cardId, i, i, i));
        }
    }

    /** The texts of the pager page on screen. */
    private static String page(ShowRecordActivity show) {
        ViewPager pager = show.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // before layout none matches, the result is empty and the caller's pumpUntil tries
            // again.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return texts(pager.getChildAt(i));
            }
        }
        return "";
    }

    /** Taps the calendar cell of that day. */
    private static boolean tapDay(View v, Calendar day) {
        // Calendar cells carry a tag whose getDate is read by reflection; comparing year and day
        // of year ignores the time of day.
        if (v instanceof CalendarCellView && v.getTag() != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(ReflectionHelpers.callInstanceMethod(v.getTag(), "getDate"));
            if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return v.performClick();
            }
        }
        // Otherwise searches the children depth first and stops at the first successful click.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapDay(((ViewGroup) v).getChildAt(i), day)) {
                return true;
            }
        }
        return false;
    }
}
