/*
 * Draws a bitmap centred in the view and shakes it sideways while a progress value runs from 0 to
 * 1. animateProgress starts an ObjectAnimator on the "progress" property, which calls setProgress
 * for 500 ms after the given delay. Each setProgress stores the value and invalidates, so onDraw
 * recomputes the horizontal offset. Centring uses the size recorded in onSizeChanged.
 */
package jp.calvavo.thebcm.recg.anime;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * クラウド表示View
 */
public class CloudView extends View {
    private Paint paint = new Paint();
    private Bitmap bitmap;
    private float progress;

    private int viewWidth;
    private int viewHeight;

    public CloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateProgress(int delay) {
        // The property name "progress" is resolved by reflection to setProgress/getProgress, so
        // renaming those methods stops the animation.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", 0.0f,
                1.0f);
        animation.setStartDelay(delay);
        animation.setDuration(500L);
        animation.start();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            float density = getResources().getDisplayMetrics().density;

            float wiggleLength = 16.0f * density;
            float wiggleCount = 8.0f;
            // Over progress 0..1 the sine makes four full swings of ±16dp that start and end at
            // zero offset; e.g. progress 0.0625 gives sin(0.5π) = 1, so +16dp, and progress 1.0
            // gives sin(8π) = 0.
            float wiggleProgress = (float) Math.sin(progress * wiggleCount * Math.PI) * wiggleLength;

            // The centring difference is halved in integer arithmetic before the float offset is
            // added.
            canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth()) / 2 + wiggleProgress, (viewHeight - bitmap.getHeight()) / 2,
                    paint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
