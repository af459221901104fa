package ui.listrow;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.calvavo.thebcm.R;

public class ListSeparatorViewHolder extends RecyclerView.ViewHolder {

    private View line;
    private TextView separator;
    private TextView text;
    private View margin;

    public ListSeparatorViewHolder(View itemView) {
        super(itemView);

        // Views are looked up once here so binding avoids repeated findViewById calls; separator
        // and text must be TextViews.
        line = itemView.findViewById(R.id.line);
        separator = itemView.findViewById(R.id.separator);
        text = itemView.findViewById(R.id.text);
        margin = itemView.findViewById(R.id.margin);
    }

    public View getMargin() {
        return margin;
    }

    public TextView getSeparator() {
        return separator;
    }

    public TextView getText() {
        return text;
    }
}
