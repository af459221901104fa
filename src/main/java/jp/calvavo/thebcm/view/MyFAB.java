/*
 * Draws a round action button from attributes: a blurred shadow circle, a state-coloured disc and
 * a 24dp icon in the middle of it. The size attribute, in dp with a default of 56, sets the disc
 * radius. The view is made 4dp larger than that so the shadow below has room. Drawable state
 * changes trigger a redraw that picks the disc colour from the colour list.
 */
package jp.calvavo.thebcm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

public class MyFAB extends View {

    private int size;
    private int width;
    private int height;

    private ColorStateList tint;

    private Bitmap icon;

    private Paint paint;

    private Rect srcRect;
    private RectF dstRect;
    private float radius;
    private float centerX;
    private float centerY;
    private float shadowOffset;

    @SuppressWarnings("deprecation")
    public MyFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        srcRect = new Rect();
        dstRect = new RectF();
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(
                attrs, R.styleable.MyFAB, 0, 0);
        float density = getResources().getDisplayMetrics().density;
        int src = ta.getResourceId(R.styleable.MyFAB_myFabIcon, 0);
        size = ta.getInteger(R.styleable.MyFAB_myFabSize, 56);
        // Example: size 56 at density 2 gives a 120 px square view. centerX is 60, centerY and
        // radius are both 56, so the disc fills the top 112 px. The shadow, drawn 4 px lower, ends
        // at 116 px.
        width = (int) ((size + 4) * density);
        height = (int) ((size + 4) * density);
        centerX = width / 2;
        centerY = size * density / 2;
        radius = size * density / 2;
        int tintList = ta.getResourceId(R.styleable.MyFAB_myFabColor, R.color.button);
        ta.recycle();
        tint = (getResources().getColorStateList(tintList));
        if (src != 0) {
            icon = BitmapFactory
                    .decodeResource(getResources(), src);
        } else {
            icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        shadowOffset = 2 * density;
        // Software rendering is needed for the BlurMaskFilter shadow.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        paint.setMaskFilter(
                new BlurMaskFilter(2 * density, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.BLACK);
        paint.setAlpha(63);
        // The shadow is the same circle moved down by shadowOffset, drawn first so the disc covers
        // all but its lower rim.
        canvas.drawCircle(centerX, centerY + shadowOffset, radius, paint);
        paint.setMaskFilter(null);
        int color = tint.getColorForState(
                getDrawableState(), tint.getDefaultColor());
        paint.setColor(color);
        // The colour from the list may carry its own alpha; this forces the disc to full opacity.
        paint.setAlpha(255);
        canvas.drawCircle(centerX, centerY, radius, paint);

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = icon.getWidth();
        srcRect.bottom = icon.getHeight();
        // The icon is scaled into a 24dp square centred on the disc, whatever the bitmap's own
        // size.
        dstRect.left = centerX - 12 * density;
        dstRect.top = centerY - 12 * density;
        dstRect.right = centerX + 12 * density;
        dstRect.bottom = centerY + 12 * density;

        canvas.drawBitmap(icon, srcRect, dstRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // draw width, height
        setMeasuredDimension(width, height);
    }

}
