/*
 * A ScrollView that passes each vertical scroll change to a single listener; InitialListFragment
 * uses it to recolour the rows and pick the selected initial. Only the new Y offset is passed on,
 * and the X offset and the old values are dropped.
 */
package jp.calvavo.thebcm.initial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロール時に通知するScrollView
 *
 */
public class InitialScrollView extends ScrollView {

    /**
     * スクロールのコールバック
     */
    public interface OnScrollChangedListener {
        /**
         * スクロールされた時のコールバック
         *
         * @param scrollY   新しいY座標
         */
        public void onScrolled(int scrollY);
    }

    /** リスナー */
    private OnScrollChangedListener scrollListener;

    //==================================================================
    // コンストラクタ
    //==================================================================

    public InitialScrollView(Context context, AttributeSet attrs) {
        // Only the constructor that takes attributes exists, so the view is created from a layout
        // such as initial_fragment.
        super(context, attrs);
    }

    /**
     * スクロールされたことを通知
     *
     * @param x     現在のX座標
     * @param y     現在のY座標
     * @param oldX  以前のX座標
     * @param oldY  以前のY座標
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // With no listener set, scroll changes are handled by the superclass alone.
        if (scrollListener != null) {
            scrollListener.onScrolled(y);
        }
    }

    //==================================================================
    // パブリックメソッド
    //==================================================================

    /**
     * スクロールのリスナーを設定
     *
     * @param listener 設定するリスナー
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        // Only one listener is held, so a later call replaces an earlier one, and passing null
        // stops the notifications.
        this.scrollListener = listener;
    }
}
