/*
 * Holds the child views of one page row, looked up once in the constructor so an adapter can
 * rebind the row without searching the view tree again. The getters return those same view
 * objects; an id missing from the layout leaves its field null.
 */
package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.scanner.ScanImageView;

/**
 * Views of one scanned page row (layout scan_image).
 */
public class PageViewHolder extends RecyclerView.ViewHolder {

    private final View indicator;
    private final ScanImageView imageView;
    private final View itemArea;
    private final ImageView menuIcon;
    private final TextView sideLabel;

    public PageViewHolder(View itemView) {
        super(itemView);
        indicator = itemView.findViewById(R.id.page_indicator);
        // The generic findViewById types the result as ScanImageView, so a view of another class
        // under page_image would throw ClassCastException here.
        imageView = itemView.findViewById(R.id.page_image);
        itemArea = itemView.findViewById(R.id.page_area);
        menuIcon = itemView.findViewById(R.id.page_menu);
        sideLabel = itemView.findViewById(R.id.page_side);
    }

    public View getIndicator() {
        return indicator;
    }

    public ScanImageView getImageView() {
        return imageView;
    }

    public View getItemArea() {
        return itemArea;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    public TextView getSideLabel() {
        return sideLabel;
    }
}
