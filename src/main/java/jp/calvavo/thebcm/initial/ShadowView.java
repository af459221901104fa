package jp.calvavo.thebcm.initial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 円形のグラデーションの影を描画するView
 *
 *
 */
public class ShadowView extends View {

    /** 描画用のPaint */
    private Paint paint = new Paint();

    /** Viewの幅 */
    private float   width;

    /** Viewの高さ */
    private float   height;

    /**
     * コンストラクタ
     *
     * @param context           コンテキスト
     * @param attributeSet      作成属性
     */
    public ShadowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 描画イベント
     *
     * @param canvas 描画オブジェクト
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With null positions the stops are spread evenly: opaque black at the centre, 0xDD black
        // at half the radius, transparent at the edge.
        int[] colors = {0xFF000000, 0xDD000000, 0x00000000};
        // Centre and radius come from the size stored in onSizeChanged. The radius uses only the
        // width, so a non-square view still draws a circle that is width wide.
        RadialGradient gradient = new RadialGradient(
                width / 2, height / 2, width / 2,
                colors, null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
    }

    /**
     * サイズが変更された時の応答
     *
     * @param w     変更後の幅
     * @param h     変更後の高さ
     * @param oldw  以前の幅
     * @param oldh  以前の高さ
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept for onDraw, which rebuilds the gradient from these values.
        this.width = w;
        this.height = h;
    }
}
