/*
 * Assembles the rows that ItemAdapter shows from two lists of Notice entries. build runs
 * addSection for the announcements and then for the notices, so announcements always come first.
 * When both lists are empty, it falls back to a single placeholder row. For example, no
 * announcements and two notices give three rows: the notices heading and two entries.
 */
package adapter;

import android.content.Context;

import app.common.Utils;

import item.LinkItem;
import item.ListItem;
import item.SectionItem;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Notice;

/**
 * Turns the server's announcements and notices into the rows of the information list: a heading
 * for each non-empty group, then one row per entry (a LinkItem where the entry has a URL).
 */
public class ListBuilder {

    private Context context;

    public ListBuilder(Context context) {
        this.context = context;
    }

    /**
     * Null and empty groups add nothing, not even a heading, so a heading never stands alone.
     */
    private void addSection(List<ListItem> items, int titleId, List<?> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        items.add(new SectionItem(context.getString(titleId)));
        for (Object entry : entries) {
            // The raw lists are cast entry by entry, and an entry that is not a Notice throws
            // ClassCastException here.
            Notice notice = (Notice) entry;
            // A null or empty URL makes a plain row, which ItemAdapter leaves untappable.
            if (Utils.isNullOrEmpty(notice.getUrl())) {
                items.add(new ListItem(notice.getTitle(), notice.getDate(), notice.getMessage()));
            } else {
                items.add(new LinkItem(notice.getTitle(), notice.getDate(), notice.getMessage(), notice.getUrl()));
            }
        }
    }

    /**
     * @param announcements entries of /service/pre_announce/
     * @param notices       entries of /service/notice/
     */
    public List<ListItem> build(List announcements, List notices) {
        List<ListItem> items = new ArrayList<ListItem>();
        addSection(items, R.string.info_pre_announce, announcements);
        addSection(items, R.string.info_notice, notices);
        // The placeholder is a plain entry row with no date or message, so ItemAdapter hides both
        // of those fields.
        if (items.isEmpty()) {
            items.add(new ListItem(context.getString(R.string.info_empty), null, null));
        }
        return items;
    }
}
