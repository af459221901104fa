package jp.calvavo.thebcm.list;

import android.view.View;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.list.thumbnail.ThumbnailView;

/**
 * Views and colors of one list row. indexView is the row's section header; onRefresh checks its
 * visibility on the second on-screen row to push the pinned header.
 */
public class CardListViewHolder {

    @BindView
    TextView indexView;
    @BindView
    View cardView;
    @BindView
    View progressView;
    @BindView
    TextView limitView;
    @BindView
    TextView nameView;
    @BindView
    TextView companyView;
    @BindView
    ThumbnailView thumbnailView;
    @BindView
    CardCheckView checkView;
    @BindView
    View shareView;
    @BindView
    TextView manpowerView;

    @BindColor(R.color.check_card_background)
    int checkCardBackground;
    @BindColor(R.color.manpower_red)
    int manpowerRed;
    @BindColor(R.color.manpower_blue)
    int manpowerBlue;
    @BindColor(R.color.manpower_gray)
    int manpowerGray;
}
