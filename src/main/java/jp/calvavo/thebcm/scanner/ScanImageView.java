/*
 * Draws one bitmap scaled to fit inside the view, centered, and outlined with a thin grey
 * hairline. The view size comes from onSizeChanged, and setBitmap() triggers a redraw.
 */
package jp.calvavo.thebcm.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScanImageView extends View {
    private Bitmap bitmap = null;
    /**
     * Both stay 0 until the first onSizeChanged, so any bitmap is scaled to nothing before layout.
     */
    private int viewWidth, viewHeight;
    private Paint paint = new Paint();
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    public ScanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            paint.reset();
            paint.setFilterBitmap(true);
            float bitmapWidth = (float) bitmap.getWidth();
            float bitmapHeight = (float) bitmap.getHeight();

            // The longer bitmap side is fitted to the shorter view side, so the bitmap fits both
            // dimensions. For example, a 400x300 view and a 2000x1000 bitmap give 300/2000 = 0.15,
            // which draws 300x150.
            float scale = (float) Math.min(viewWidth, viewHeight) / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());

            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();

            // Each edge is inset by 1px, so the outline drawn on dstRect overlaps the image
            // instead of the view border.
            dstRect.left = ((float) viewWidth - bitmapWidth * scale) / 2 + 1;
            dstRect.top = ((float) viewHeight - bitmapHeight * scale) / 2 + 1;
            dstRect.right = ((float) viewWidth + bitmapWidth * scale) / 2 - 1;
            dstRect.bottom = ((float) viewHeight + bitmapHeight * scale) / 2 - 1;

            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF666666);
            // A stroke width of 0 draws a one-pixel hairline on Android.
            paint.setStrokeWidth(0f);

            canvas.drawRect(dstRect, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }
}
