/*
 * Draws only a blurred, translucent rounded-rectangle shadow sized from the view's current
 * dimensions, for placing under other content.
 */
package jp.calvavo.thebcm.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RectShadowView extends View {

    private Paint paint;
    private RectF rect;

    private int width;
    private int height;

    public RectShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        rect = new RectF();
        initLayer();
    }

    private void initLayer() {
        // Software rendering is needed for the BlurMaskFilter to take effect.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        paint.setMaskFilter(
                new BlurMaskFilter(2 * density, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setAlpha(63);
        // The same insets as MyCardView's shadow: 8dp at the sides, 10dp at the top and 6dp at the
        // bottom. Its corners use a 4dp radius instead of 2dp.
        rect.left = 8 * density;
        rect.top = 10 * density;
        rect.right = width - 8 * density;
        rect.bottom = height - 6 * density;
        canvas.drawRoundRect(rect, 4 * density, 4 * density, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept for onDraw; until the first size change both are 0.
        width = w;
        height = h;
    }

}
