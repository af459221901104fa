/*
 * Backs an Android list with a List of ListItem rows and picks a layout per row by whether the row
 * is a SectionItem. The list view calls getItemViewType to choose which recycled view to pass into
 * getView. getView then fills either the heading's title, or the entry's title, date, message and
 * link marker. The list given to the constructor is stored, not copied, and is read on every call.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.Utils;

import item.LinkItem;
import item.ListItem;
import item.SectionItem;

import java.util.List;

import jp.calvavo.thebcm.R;

/**
 * Shows the information rows: headings with layout info_section_item, entries with info_item.
 * Only link rows are enabled (tappable).
 */
public class ItemAdapter extends BaseAdapter {

    /**
     * View type numbers must run from 0 to getViewTypeCount() - 1, which is why they are 0 and 1.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ENTRY = 1;

    private Activity activity;
    private List<ListItem> items;

    public ItemAdapter(Activity activity, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the list from handing a heading view to an entry row, or the other way
        // round, when it recycles views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not a SectionItem uses the entry layout, a LinkItem included.
        return items.get(position) instanceof SectionItem ? TYPE_SECTION : TYPE_ENTRY;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row, so headings and plain entries can be
        // left untappable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headings and plain entries cannot be tapped, including the single placeholder row
        // ListBuilder adds when there is nothing to show.
        return items.get(position) instanceof LinkItem;
    }

    private static void setText(TextView view, String text) {
        // Empty parts are hidden so a row without a date or message does not leave a gap.
        if (Utils.isNullOrEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListItem item = items.get(position);
        if (getItemViewType(position) == TYPE_SECTION) {
            // A non-null view came from the same view type, so it already has the heading layout
            // and can be reused.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.info_section_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
            return view;
        }

        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.info_item, parent, false);
        }
        // Every part is set on every call, because a recycled view still shows the previous row's
        // texts and visibilities.
        setText((TextView) view.findViewById(R.id.title), item.getTitle());
        setText((TextView) view.findViewById(R.id.date), item.getDate());
        setText((TextView) view.findViewById(R.id.message), item.getMessage());
        // Visibility is set both ways, so a view reused from a link row does not keep its marker.
        view.findViewById(R.id.link).setVisibility(item instanceof LinkItem ? View.VISIBLE : View.GONE);
        return view;
    }
}
