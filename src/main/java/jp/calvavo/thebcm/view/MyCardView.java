/*
 * Draws a card-like rounded rectangle in a configurable colour over a soft drop shadow. The size
 * it draws to comes from onSizeChanged, and the colour comes once from attributes.
 */
package jp.calvavo.thebcm.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

public class MyCardView extends View {

    private Paint paint;
    private RectF rect;

    private int width;
    private int height;

    private int backgroundColor;

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        rect = new RectF();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Software rendering is needed for the BlurMaskFilter shadow, which hardware-accelerated
        // drawing does not apply.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Theme theme = context.getTheme();
        TypedArray styledAttrs = theme.obtainStyledAttributes(
                attrs, R.styleable.MyCardView, 0, 0);
        try {
            int backColorId = styledAttrs
                    .getResourceId(R.styleable.MyCardView_myCardBack, R.color.card_back);
            backgroundColor = context.getResources().getColor(backColorId);
        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The shadow rectangle is inset 8dp at the sides, 10dp at the top and 6dp at the bottom,
        // so it sits 2dp lower than the card drawn next. Only its lower edge shows past the card,
        // blurred over 2dp at alpha 63 of 255.
        rect.left = 8 * density;
        rect.top = 10 * density;
        rect.right = width - 8 * density;
        rect.bottom = height - 6 * density;
        paint.setMaskFilter(
                new BlurMaskFilter(2 * density, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setAlpha(63);
        canvas.drawRoundRect(rect, 2 * density, 2 * density, paint);
        // The card itself is inset 8dp on every side and drawn fully opaque over the shadow with
        // the mask filter cleared.
        rect.left = 8 * density;
        rect.top = 8 * density;
        rect.right = width - 8 * density;
        rect.bottom = height - 8 * density;
        paint.setMaskFilter(null);
        paint.setAlpha(255);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, 2 * density, 2 * density, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept for onDraw; until the first size change both are 0.
        width = w;
        height = h;
    }

}
