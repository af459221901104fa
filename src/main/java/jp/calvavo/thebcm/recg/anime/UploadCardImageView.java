/*
 * Animates a bitmap that starts at full fitted size in an 85dp strip at the bottom of the view,
 * then shrinks to a quarter while rising to the top. It fades in at the start, fades out at the
 * end and draws a thin dark frame around it. animateProgress drives the "progress" property from 0
 * to 1 over 2 s. Each setProgress invalidates, and onDraw derives scale, vertical position and
 * alpha from that one value. The paint and both rectangles are reused on every draw.
 */
package jp.calvavo.thebcm.recg.anime;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * イメージ登録アニメーション表示View
 */
public class UploadCardImageView extends View {
    private Paint paint = new Paint();
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    private Bitmap bitmap;
    private float progress = 0.0f;

    private int viewWidth;
    private int viewHeight;

    public UploadCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateProgress() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", 0.0f,
                1.0f);
        animation.setDuration(2000L);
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
        float alphaPeriod = 0.05f;
        float fadePeriod = 0.1f;

        // scaleFactor stays 0 up to progress 0.05, then rises linearly to 1; e.g. progress 0.525
        // gives 0.475 / 0.95 = 0.5.
        float scaleFactor = progress > alphaPeriod ? (progress - alphaPeriod) / (1.0f - alphaPeriod) : 0.0f;
        int alpha = 255;
        // Alpha ramps up over the first 0.1 of progress and down over the last 0.1; e.g. 0.05
        // gives 127 and 0.95 gives (0.05 × 255 / 0.1) = 127.
        if (progress > 0.9f) {
            alpha = (int) ((1.0f - progress) * 255.0f / fadePeriod);
        } else if (progress < fadePeriod) {
            alpha = (int) (progress * 255.0f / fadePeriod);
        }

        if (bitmap != null) {
            float density = getResources().getDisplayMetrics().density;

            float maxWidth = viewWidth - 2;
            float areaHeight = density * 85.0f;
            // The fit leaves one pixel on each side, in both the view width and the strip height,
            // so the 1px frame stays visible.
            float maxScale = Math.min(maxWidth / bitmap.getWidth(), (areaHeight - 2.0f) / bitmap.getHeight());
            // At scaleFactor 1 the bitmap is drawn at 0.25 of maxScale.
            float boundsScale = maxScale * (1.0f - (0.75f * scaleFactor));

            float centerX = viewWidth / 2;
            // At scaleFactor 0 the centre sits in the middle of the bottom strip; at 1 it has
            // moved up by viewHeight − areaHeight, so it ends areaHeight/2 from the top.
            float centerY = viewHeight - areaHeight / 2 - (scaleFactor * (viewHeight - areaHeight));

            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();

            dstRect.left = centerX - bitmap.getWidth() * boundsScale / 2.0f;
            dstRect.top = centerY - bitmap.getHeight() * boundsScale / 2.0f;
            dstRect.right = centerX + bitmap.getWidth() * boundsScale / 2.0f;
            dstRect.bottom = centerY + bitmap.getHeight() * boundsScale / 2.0f;

            paint.setAlpha(alpha);
            paint.setFilterBitmap(true);

            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(0xFF222222);
            // setColor also resets alpha to opaque, so the fade alpha has to be applied again
            // after it.
            paint.setAlpha(alpha);
            canvas.drawRect(dstRect, paint);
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
