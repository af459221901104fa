package jp.calvavo.thebcm.list;

import android.view.View;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.list.thumbnail.ThumbnailView;

/**
 * Views and colors of one list row. indexView is the row's section header; updatePinnedHeader
 * checks its visibility on the second on-screen row to push the pinned header.
 */
public class CardListViewHolder {

    @BindView(R.id.index)
    TextView indexView;
    @BindView(R.id.card)
    View cardView;
    @BindView(R.id.progress)
    View progressView;
    @BindView(R.id.limit)
    TextView limitView;
    @BindView(R.id.name)
    TextView nameView;
    @BindView(R.id.company)
    TextView companyView;
    @BindView(R.id.thumbnail)
    ThumbnailView thumbnailView;
    @BindView(R.id.check)
    CardCheckView checkView;
    @BindView(R.id.share)
    View shareView;
    @BindView(R.id.manpower)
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
