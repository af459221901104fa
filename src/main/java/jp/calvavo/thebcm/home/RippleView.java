/*
 * Draws one expanding, fading circle in the accent colour. startRipple animates the "progress"
 * property from 0 to 1 over 300 ms. Each setProgress call stores the value and invalidates the
 * view, so onDraw redraws with a larger radius and a lower alpha.
 */
package jp.calvavo.thebcm.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

public class RippleView extends View {

    private PointF center = new PointF();
    private float progress = 0.0f;
    private Paint paint = new Paint();
    private int width;
    private int height;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRipple() {
        // The property name "progress" must match setProgress and getProgress, which the animator
        // locates by name.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", 0, 1);
        animation.setDuration(300);
        animation.start();
    }

    public PointF getCenter() {
        return center;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.accent));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Alpha falls linearly: 51 at progress 0, about 25 at 0.5, and 0 at 1.
        paint.setAlpha((int)((0.2f - progress * 0.2f) * 255f));
        // Integer arithmetic gives two thirds of the diagonal: a 300x400 view computes (90000 +
        // 160000) * 4 / 9 = 111111, whose square root is about 333.
        float radius = (float)Math.sqrt(((width * width + height * height) * 4)/9);
        canvas.drawCircle(center.x, center.y, radius * progress, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is cached here for the radius computed in onDraw.
        width = w;
        height = h;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
