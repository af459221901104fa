/*
 * Shows a vertical wheel of kana initials with their card counts, for names or for companies
 * depending on the "target" argument. populateList fills a LinearLayout inside InitialScrollView
 * with two padding views, one row per kanaRows entry and three trailing padding views. Each scroll
 * change recolours the rows by their distance from the selection point and writes the nearest
 * entry into the activity's InitialStatus. A check that reposts itself every 100 ms is started in
 * onResume and removed in onPause; once scrolling stops and no touch is active, it snaps to the
 * nearest row that has cards. The touching flag is shared by the touch listener, row clicks and
 * that check.
 */
package jp.calvavo.thebcm.initial;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import initials.InitialStatus;
import initials.InitialView;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.KanaRowCounts;
import jp.calvavo.thebcm.data.CountData;

/**
 * イニシャルの選択リストを表示するフラグメント
 *
 */
public class InitialListFragment extends Fragment {

    /** 遅延実行用のハンドラ */
    private Handler handler = new Handler();

    /** 行の高さ */
    private float itemHeight = 0.0F;

    /** ユーザーが選択したアイテム */
    private String selectedItem = null;

    /** 名前か会社か */
    private int orderMode;

    /** リソースからビューを作成するためのインフレータ */
    private LayoutInflater layoutInflater;

    /** ルートビュー */
    private ViewGroup rootView;

    /** リストを表示するScrollView */
    private InitialScrollView scrollView;

    /** イニシャルが並んでいるレイアウト */
    private LinearLayout listContainer;

    /** カードの数 */
    private int[] cardCounts;

    /** テキストの色 */
    private int textColor;

    /** 画面の倍率 */
    private float density;

    /**
     * スクロールの位置から各行の色と透明度を計算
     *
     * @param scrollY スクロール位置
     */
    private void updateItemAlpha(int scrollY) {

        // Child index row holds kanaRows[row - 2] because populateList puts two padding views
        // first. That entry sits at the selection point when scrollY equals (row - 2) *
        // itemHeight, so the offset below is measured from there.
        for (int row = 2; row < InitialActivity.kanaRows.length + 2; ++row) {

            // スクロール位置からRowの状態を計算
            View item = listContainer.getChildAt(row);
            float scrollOffset = Math.abs(itemHeight * (row - 2) - scrollY);

            float alpha;
            int titleColor;
            int countColor;
            // Within one row height, each channel blends linearly from textColor at offset 0 to
            // grey 0x88 at offset itemHeight. With itemHeight 96 and offset 48 the weight is 0.5,
            // so each channel is half its textColor value plus 0x44.
            if (scrollOffset  <= itemHeight) {
                float colorWeight = 1 - scrollOffset / itemHeight;
                int nr = (int)(Color.red(textColor) * colorWeight
                        + 0x88 * (1 - colorWeight));
                int ng = (int)(Color.green(textColor) * colorWeight
                        + 0x88 * (1 - colorWeight));
                int nb = (int)(Color.blue(textColor) * colorWeight
                        + 0x88 * (1 - colorWeight));

                titleColor = Color.argb(0xFF, nr, ng, nb);
                countColor = Color.argb(0xFF, nr, ng, nb);
                alpha = 1.0F;
            }
            else if (scrollOffset <= itemHeight * 1.5f){
                // Between one and one and a half row heights away, the row stays plain grey and
                // fully opaque.
                titleColor = 0xFF888888;
                countColor = 0xFF888888;
                alpha = 1.0F;
            }
            else {
                titleColor = 0xFF888888;
                countColor = 0xFF888888;
                // Beyond 1.5 rows the grey row fades out. Alpha is 1 at 1.5 rows, 0.5 at 2 rows
                // and 0 at 2.5 rows, and it is clamped to 0 further away.
                alpha = (itemHeight * 2.5f - scrollOffset) / itemHeight;
                if (alpha < 0.0F) {
                    alpha = 0.0F;
                }
            }

            // 色と透明度を設定
            TextView titleView
                    = (TextView) item.findViewById(R.id.initial_title);
            // Title and count get the same alpha and colour, so the pair fades as one.
            titleView.setAlpha(alpha);
            titleView.setTextColor(titleColor);
            TextView countView
                    = (TextView) item.findViewById(R.id.initial_count);
            countView.setAlpha(alpha);
            countView.setTextColor(countColor);
        }
    }

    /**
     * スクロール位置から選択中のイニシャルを設定
     *
     * @param scrollY スクロール位置
     */
    private void selectRow(int scrollY) {

        // スクロール位置から選択された行を見つける
        int row = (int)((scrollY + itemHeight / 2) / itemHeight);
        // The row index rounds scrollY to the nearest multiple of itemHeight. With itemHeight 96,
        // scrollY 150 gives (150 + 48) / 96 = 2.06, so row 2. It indexes kanaRows directly,
        // without the two-view padding offset used for child views.
        selectedItem = InitialActivity.kanaRows[row];

        // 選択したイニシャルを設定して通知
        InitialView initialView  = (InitialView)getActivity();
        // orderMode 1 stores the choice as the name initial, and any other value stores it as the
        // company initial. This runs on every scroll change, so the stored initial follows the
        // wheel continuously before refresh is called.
        if (orderMode == 1) {
            initialView.getInitialStatus().setNameInitial(selectedItem);
        }
        else {
            initialView.getInitialStatus().setCompanyInitial(selectedItem);
        }
        initialView.refresh();
    }

    /**
     * スクロール位置の微調整用に空のアイテムを作成
     *
     * @param inflater  ビューを作成するインフレータ
     *
     * @return 作成した空の行
     */
    private View createEmptyItemView(LayoutInflater inflater) {

        // Used for the two leading and three trailing padding views in populateList. The last
        // trailing one is the view onConfigurationChanged shows or hides.
        return inflater.inflate(R.layout.initial_list_item_empty, null);
    }

    /**
     * 停止時に一番近い行にスクロール
     */
    private void snapToNearestRow() {

        // 現在のスクロール位置から行を計算
        int row = (int)((scrollView.getScrollY() + itemHeight / 2)
                / itemHeight);

        // カードが無い行は飛ばす
        if (row >= 1) {
            // Row 0 is never skipped. From row 1 on, the row moves forward to the first one whose
            // count is at least 1; for example, counts {-1, 0, 0, 5, ...} move row 1 to row 3.
            while (row < cardCounts.length && cardCounts[row] < 1) {
                row++;
            }
            // If no later row has cards, the loop walks back from the last entry to the nearest
            // earlier row with cards. If none has any, it ends at row 0.
            if (row == cardCounts.length) {
                while (--row >= 1 && cardCounts[row] < 1) {
                }
            }
        }

        // その行にスクロール
        scrollToRow(row);
    }

    /**
     * 指定した行の位置にスクロール
     *
     * @param row 行位置
     */
    private void scrollToRow(int row) {

        // Row r is aligned when scrollY is r * itemHeight, the same position updateItemAlpha
        // treats as fully highlighted.
        scrollView.smoothScrollTo(0, (int)(row * itemHeight));
    }


    /**
     * イニシャルの一覧を作成
     *
     * @param initial 最初に表示するイニシャル
     */
    private void populateList(String initial) {

        // カードの数を取得
        InitialView initialView = (InitialView) getActivity();
        // Without count data nothing is rebuilt and no listeners are installed, so any earlier
        // list is left in place.
        CountData countData = initialView.getCountData();
        if (countData == null) {
            return;
        }
        KanaRowCounts orderItem;
        // Counts come from the name or company totals, depending on orderMode. The array built
        // below puts -1 at index 0 so that entry shows no count; indexes 1 to 11 follow the getter
        // order from A to X.
        if (orderMode == 1) {
            orderItem = countData.getName();
        }
        else {
            orderItem = countData.getCompany();
        }

        // カードの数を作成
        cardCounts = new int[] {
                -1,
                orderItem.getA(), orderItem.getK(), orderItem.getS(),
                orderItem.getT(), orderItem.getN(), orderItem.getH(),
                orderItem.getM(), orderItem.getY(), orderItem.getR(),
                orderItem.getW(), orderItem.getX()
        };

        // 現在のViewを削除
        listContainer.removeAllViewsInLayout();

        // スクロール位置の調整用に先頭に空のアイテムを2つ追加する
        listContainer.addView(createEmptyItemView(layoutInflater));
        // Two padding views come first, so every mapping from child index to kanaRows index
        // subtracts two.
        listContainer.addView(createEmptyItemView(layoutInflater));

        // Viewを作成
        for (int row = 0; row < InitialActivity.kanaRows.length; ++row) {

            // 行全体のView
            String kanaRow = InitialActivity.kanaRows[row];
            View listItem = layoutInflater.inflate(R.layout.initial_list_item, null);

            // イニシャルの名前を表示
            TextView titleView
                    = (TextView) listItem.findViewById(R.id.initial_title);
            // A null kanaRows entry is shown with the initial_no string instead of a kana label.
            if (kanaRow != null) {
                titleView.setText(kanaRow);
            } else {
                titleView.setText(getString(R.string.initial_no));
            }

            // カードの数を表示
            TextView countView
                    = (TextView) listItem.findViewById(R.id.initial_count);
            // cardCounts is read with the kanaRows index, so both arrays must line up. A negative
            // count hides the count view entirely.
            int count = cardCounts[row];
            if (count >= 0) {
                String countString = Integer.toString(count);
                // Left-pads the count to five characters so counts align on the right; for
                // example, 42 becomes three spaces followed by 42. Counts of five or more digits
                // are left unchanged.
                while (countString.length() < 5) {
                    countString = " " + countString;
                }
                countView.setText(countString);
            }
            else {
                countView.setVisibility(View.GONE);
            }

            // Copied into a final local so the anonymous click listener can capture this row's
            // index.
            final int position = row;
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click sets touching for 300 ms, so the periodic check does not snap while
                    // the smooth scroll to the tapped row is starting. The scroll itself then
                    // updates colours and selection through the scroll listener.
                    touching = true;
                    scrollToRow(position);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touching = false;
                        }
                    }, 300);
                }
            });

            listContainer.addView(listItem);
        }

        // 末尾に空のアイテムを3つ追加する
        listContainer.addView(createEmptyItemView(layoutInflater));
        // Three trailing padding views are added. onConfigurationChanged only touches the last
        // child, so in landscape two remain visible.
        listContainer.addView(createEmptyItemView(layoutInflater));
        listContainer.addView(createEmptyItemView(layoutInflater));

        // removeAllViewsInLayout does not request a layout itself, so one is requested after the
        // children are replaced.
        listContainer.requestLayout();

        // 画面の向きに合わせて末尾の空行を調整
        onConfigurationChanged(null);

        // スクロールに応じてアニメーションするように設定
        scrollView.setOnScrollChangedListener(new InitialScrollView.OnScrollChangedListener() {
            @Override
            public void onScrolled(int scrollY) {
                // Every scroll change first recolours the rows, then updates the selected initial.
                // This listener replaces any set by an earlier populateList call.
                updateItemAlpha(scrollY);
                selectRow(scrollY);
            }
        });

        // 現在の位置で表示を更新
        updateItemAlpha(scrollView.getScrollY());
        // Applied once for the current offset as well, since no scroll event may follow the
        // rebuild.
        selectRow(scrollView.getScrollY());

        // タッチ中かどうかを記録
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN starts a touch, and UP, OUTSIDE or CANCEL end it. MOVE leaves the
                // flag as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                }
                // Returning false leaves the event to the ScrollView, so dragging and flinging
                // still work.
                return false;
            }
        });

        // 初期位置を設定する
        if (initial != null) {
            // The search starts at row 1, so entry 0 is never matched as a start position. An
            // unknown initial leaves the scroll position unchanged.
            for (int row = 1; row < InitialActivity.kanaRows.length; ++row) {
                if (initial.equals(InitialActivity.kanaRows[row])) {
                    final int position = row;
                    // The scroll is posted to the handler instead of run at once, so it runs after
                    // populateList returns and the rows just added have had a chance to be laid
                    // out.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, (int) (itemHeight * position));
                        }
                    });
                    break;
                }
            }
        }
    }

    /** タッチ中ならtrue */
    private boolean touching = false;

    /**
     * スクロールをチェックするためのタイマー
     *
     * 最後のスクロールから100ミリ秒動きがなかったら、一番近い行にスクロール
     */
    private Runnable scrollChecker = new Runnable() {

        /** 最後のスクロールの位置 */
        private int lastScrollY = 0;

        @Override
        public void run() {
            // Snaps only when the offset equals the one seen 100 ms earlier and no touch is
            // active, so drags and flings finish before alignment. lastScrollY starts at 0, so the
            // first tick counts as unchanged when the list is at the top.
            int scrollY = scrollView.getScrollY();
            if (lastScrollY == scrollY && !touching) {
                snapToNearestRow();
            }
            lastScrollY = scrollY;
            // Reposts itself every 100 ms until onPause removes it.
            handler.postDelayed(this, 100);
        }
    };

    //==================================================================
    // オンメモリ
    //==================================================================

    /**
     * 非アクティブになる前に呼ばれるhook
     */
    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending check stops the loop that onResume started.
        handler.removeCallbacks(scrollChecker);
    }

    /**
     * アクティブになった後に呼ばれるhook
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each call starts a new self-reposting loop, so it must stay paired with the removal in
        // onPause.
        scrollChecker.run();
    }

    //==================================================================
    // パブリックメソッド
    //==================================================================

    /**
     * 選択されている行のテキストを取得
     *
     * @return 選択されている行のテキスト
     */
    public String getSelectedRow() {
        // Returns the entry last picked by selectRow. It is null before any selection, or when the
        // picked entry is null.
        return selectedItem;
    }

    /**
     * 選択されているフィルターを設定
     */
    public void setInitialFilter(String initial) {
        // Rebuilds the whole list and starts at the given initial when it matches an entry from
        // row 1 on.
        populateList(initial);
    }

    //==================================================================
    // リソース変更
    //==================================================================

    /**
     * 画面回転イベント
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // populateList also calls this directly with null, which is why the orientation is read
        // from the current resources rather than from newConfig.
        super.onConfigurationChanged(newConfig);

        // 横の場合、末尾の空行は非表示
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            // Only the last child, a trailing padding view after populateList, is hidden in
            // landscape. The count check avoids getChildAt(-1) on an empty container.
            if (listContainer.getChildCount() >= 1) {
                listContainer.getChildAt(listContainer.getChildCount() - 1).setVisibility(View.GONE);
            }
        }

        // それ以外は表示
        else {
            if (listContainer.getChildCount() >= 1) {
                listContainer.getChildAt(listContainer.getChildCount() - 1).setVisibility(View.VISIBLE);
            }
        }
        listContainer.requestLayout();
    }

    //==================================================================
    // Activityからのコールバック
    //==================================================================

    /**
     * 画面作成イベント
     *
     * @param savedInstanceState 保存されたデータ
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "target": 1 means name initials, and anything else means
        // company initials.
        orderMode = getArguments().getInt("target");
        // Row height is 48 dp in pixels; for example, density 2.0 gives 96. Every scroll-to-row
        // calculation depends on it.
        itemHeight = 48 * (density = getResources().getDisplayMetrics().density);
        textColor = getResources().getColor(R.color.text_black);
    }

    /**
     * フラグメントを作成
     *
     * イニシャルで名前リストを作成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is kept because populateList needs it, and populateList can run again later
        // through setInitialFilter.
        this.layoutInflater = inflater;

        rootView
                = (ViewGroup) inflater.inflate(R.layout.initial_fragment, null);
        scrollView = (InitialScrollView) rootView.findViewById(R.id.initial_scroll);
        listContainer = (LinearLayout) rootView.findViewById(R.id.initial_list);

        // The host activity must implement InitialView. Its status gives the initial the wheel
        // starts at, chosen by orderMode.
        InitialView initialView = (InitialView)getActivity();
        InitialStatus status = initialView.getInitialStatus();
        String initial = (orderMode == 1) ? status.getNameInitial() : status.getCompanyInitial();

        setInitialFilter(initial);
        return rootView;
    }
}
