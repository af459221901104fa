/*
 * Draws a fixed-size square button: a background taken from a state-dependent colour list, with a
 * bitmap icon centred on top and tinted by a colour matrix. The attributes read once in the
 * constructor fix the size, icon, tint colour and background list. Every later change of pressed
 * or other drawable state triggers a redraw that picks the matching background colour.
 */
package jp.calvavo.thebcm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

public class ColorIconView extends View {

    private int iconColor;
    private ColorStateList tint;

    private int size;
    private int height;

    private Bitmap icon;

    private Paint paint;

    private Rect srcRect;
    private RectF dstRect;

    public ColorIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        srcRect = new Rect();
        dstRect = new RectF();
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(
                attrs, R.styleable.ColorIconView, 0, 0);
        float density = getResources().getDisplayMetrics().density;
        // 56 density-independent pixels, for example 112 px at density 2. Width and height are
        // equal and ignore the layout's measure specs.
        size = (int) (56 * density);
        height = size;
        // Without a source, a 1x1 transparent bitmap lets onDraw run without null checks.
        int src = ta.getResourceId(R.styleable.ColorIconView_colorIconSrc, 0);
        if (src == 0) {
            icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            icon = BitmapFactory
                    .decodeResource(getResources(), src);
        }
        int colorId = ta.getResourceId(R.styleable.ColorIconView_colorIconColor, R.color.primary);
        //noinspection deprecation
        iconColor = getResources().getColor(colorId);
        int tintList = ta.getResourceId(R.styleable.ColorIconView_colorIconBack, R.color.color_icon_back);
        //noinspection deprecation
        tint = (getResources().getColorStateList(tintList));
        // Being clickable lets touches set the pressed state, and with it the background colour
        // chosen in onDraw.
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Needed so the background is redrawn with the colour for the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.reset();
        int color = tint.getColorForState(
                getDrawableState(), tint.getDefaultColor());
        paint.setColor(color);
        canvas.drawRect(0, 0, size, height, paint);
        paint.reset();

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = icon.getWidth();
        srcRect.bottom = icon.getHeight();
        // The icon keeps its own pixel size and is centred with integer halves. Example: size 112
        // and a 48 px icon give left 56 - 24 = 32 and right 80.
        float left = (size / 2);
        float top = (height / 2);
        dstRect.left = left - icon.getWidth() / 2;
        dstRect.top = top - icon.getHeight() / 2;
        dstRect.right = left + icon.getWidth() / 2;
        dstRect.bottom = top + icon.getHeight() / 2;

        // Multiplies each of the icon's red, green and blue channels by the same channel of
        // iconColor divided by 255, and leaves alpha as it is. A white icon pixel therefore takes
        // exactly iconColor, and black pixels stay black.
        float[] mat = {
                Color.red(iconColor) / 255f, 0, 0, 0, 0,
                0, Color.green(iconColor) / 255f, 0, 0, 0,
                0, 0, Color.blue(iconColor) / 255f, 0, 0,
                0, 0, 0, 1, 0,
        };
        ColorMatrixColorFilter filter =
                new ColorMatrixColorFilter(mat);
        paint.setColorFilter(filter);
        canvas.drawBitmap(icon, srcRect, dstRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // draw width, height
        setMeasuredDimension(size, height);
    }

}
