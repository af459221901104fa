/*
 * Shows InputCardItem rows in a RecyclerView, one text row per item, with a section header above
 * some rows. A dummy item shows only a blank margin view, and tapping it does nothing. A header
 * goes above the first row, and again where a non-server item is followed by a server item. A tap
 * on a real row reports that item's id and text to the listener given at construction. setItems
 * swaps in a new list, and the caller must then call notifyDataSetChanged.
 */
package jp.calvavo.thebcm.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.InputCardItem;
import ui.listrow.ListSeparatorViewHolder;

public class CardItemAdapter extends RecyclerView.Adapter<ListSeparatorViewHolder> {
    /**
     * Only taps on real rows reach this, and the callback gets the id and text the row was last
     * bound with.
     */
    public interface ItemClickListener {
        void onItemClick(long id, String text);
    }

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private List<InputCardItem> items = new ArrayList<InputCardItem>();
    private final ItemClickListener listener;

    public CardItemAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ListSeparatorViewHolder holder, int position) {
        TextView separator = holder.getSeparator();
        TextView text = holder.getText();
        View margin = holder.getMargin();

        InputCardItem item = items.get(position);
        // Holders are recycled, so each branch sets the visibility of both views. Otherwise a row
        // could keep a hidden text or margin from the item it showed before.
        if (!item.isDummy()) {
            margin.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setText(item.getText());
        } else {
            margin.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }

        // The first row always has a header: the record title for a local item, the group title
        // for a server item.
        if (position == 0) {
            separator.setVisibility(View.VISIBLE);

            CharSequence val;
            if (! item.isServer()) {
                val = context.getText(R.string.input_record);
            } else {
                val = context.getText(R.string.edit_group);
            }
            separator.setText(val);

        } else {
            // For example, [local, local, server, server] shows a header at positions 0 and 2
            // only.
            InputCardItem beforeItem = items.get(position - 1);
            if (!beforeItem.isServer() && item.isServer()) {
                separator.setVisibility(View.VISIBLE);

                CharSequence val = context.getText(R.string.edit_group);
                separator.setText(val);

            } else {
                separator.setVisibility(View.GONE);
            }
        }

        View.OnClickListener listener;
        // A dummy row still gets its own no-op listener. A recycled holder could otherwise keep
        // the click handler of a real item bound to it earlier.
        if (!item.isDummy()) {
            text.setClickable(true);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reports the item captured at bind time, not whatever sits at that
                    // position when the tap happens.
                    CardItemAdapter.this.listener.onItemClick(item.getId(), item.getText());
                }
            };
        } else {
            text.setClickable(false);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            };
        }

        text.setOnClickListener(listener);
    }

    @Override
    public ListSeparatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.input_card_item, parent, false);
        return new ListSeparatorViewHolder(view);
    }

    /**
     * The list is kept by reference, not copied. Later changes by the caller show up in the next
     * bind, and the caller must notify the adapter itself.
     */
    public void setItems(List<InputCardItem> items) {
        this.items = items;
    }
}
