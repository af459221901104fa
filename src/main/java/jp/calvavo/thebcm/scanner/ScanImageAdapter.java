/*
 * Binds a ScanImageList to RecyclerView rows inflated from R.layout.scan_image through
 * PageViewHolder. Each row gets its bitmap from ScanImageCallback.getBitmap, a front or back label
 * from the page's side, and a click handler that reports the page's id and position to
 * onPageClick. setPages() only swaps the list; nothing in this class notifies the RecyclerView of
 * the change.
 */
package jp.calvavo.thebcm.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.sql.SQLException;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.ScanImage;

import ui.PageViewHolder;

import app.db.ScanImageList;

public class ScanImageAdapter extends RecyclerView.Adapter<PageViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Null until setPages(); getItemCount() then reports 0.
     */
    private ScanImageList pages = null;
    private ScanImageCallback callback;
    /**
     * When true, the second row is treated like the first and shows the indicator.
     */
    private boolean duplex = false;

    public interface ScanImageCallback {
        Bitmap getBitmap(long id, int position);

        void onPageClick(long id, int position);
    }

    public ScanImageAdapter(Context context, boolean duplex, ScanImageCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.duplex = duplex;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        if (pages != null) {
            return pages.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, final int position) {
        View indicator = holder.getIndicator();
        ScanImageView image = holder.getImageView();
        View view = holder.getItemArea();
        ImageView menu = holder.getMenuIcon();
        TextView side = holder.getSideLabel();

        try {
            // Reading a page can throw SQLException; the catch below clears the row.
            final ScanImage item = pages.get(position);

            // For example, with duplex on, position 1 shows the indicator; with duplex off,
            // position 1 shows the menu icon. Position 0 always shows the indicator.
            if (position == 0 || (duplex && position == 1)) {
                menu.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
            } else {
                menu.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
            }

            // A null bitmap leaves the image view empty, because ScanImageView draws nothing
            // without a bitmap.
            Bitmap bitmap = callback.getBitmap(item.getId(), position);
            if (bitmap != null) {
                image.setBitmap(bitmap);
            } else {
                image.setBitmap(null);
            }

            // Side 0 is labelled front, and any other value is labelled back.
            if (item.getSide() == 0) {
                side.setText(R.string.front);
            } else {
                side.setText(R.string.back);
            }

            // The item and position are captured at bind time, so a click reports the values the
            // row was last bound with.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onPageClick(item.getId(), position);
                }
            });
        } catch (SQLException ignored) {
            // The row must not keep the page it showed before.
            image.setBitmap(null);
            side.setText(null);
            view.setOnClickListener(null);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.scan_image, parent, false);
        return new PageViewHolder(itemView);
    }

    /**
     * The caller must notify the adapter after replacing the list.
     */
    public void setPages(ScanImageList pages) {
        this.pages = pages;
    }
}
