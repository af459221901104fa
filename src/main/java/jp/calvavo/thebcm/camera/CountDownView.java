/*
 * Draws a circular countdown: a grey background ring, a foreground arc that sweeps clockwise from
 * the top in proportion to progress/max, and, optionally, the remaining whole count in the centre
 * with an outline. Nothing at all is drawn while progress is zero or negative. The view always
 * measures itself as a 128 dp square, and onSizeChanged stores the size used by onDraw. setMax and
 * setProgress trigger a redraw, but setShowCount only takes effect on the next one.
 */
package jp.calvavo.thebcm.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

public class CountDownView extends View {

    private int width;
    private int height;
    private boolean showCount = true;
    /**
     * The default of 3 applies until setMax is called.
     */
    private float max = 3f;
    private float progress;
    private Rect textBounds = new Rect();
    private RectF arcBounds = new RectF();
    private Paint paint = new Paint();

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0f) {
            float scale = getResources().getDisplayMetrics().density;
            // 数字の部分

            if (showCount) {
                // With max 3: progress 0.4 gives (int)2.6+1 = 3, progress 2.5 gives 0+1 = 1, and
                // progress 3 or more is forced to 0.
                int count = (int)(max - progress) + 1;
                if (progress >= max) {
                    count = 0;
                }

                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(width/2);
                paint.getTextBounds("" + count, 0, 1, textBounds);

                paint.setColor(getResources().getColor(R.color.primary));

                // The baseline is set so the glyph sits vertically centred; ascent is negative, so
                // subtracting it moves the baseline down.
                canvas.drawText("" + count, width/2, (height - paint.ascent() - paint.descent())/2, paint);

                paint.setStyle(Paint.Style.STROKE);
                // The outline is drawn over the filled text and is at least 1 px thick on
                // low-density screens.
                float strokeWidth = 1f * scale;
                if (strokeWidth < 1f) {
                    strokeWidth = 1f;
                }
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(0xff666666);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText("" + count, width/2, (height - paint.ascent() - paint.descent())/2, paint);
            }

            // 円弧の背景部分
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(16f * scale);
            paint.setColor(getResources().getColor(R.color.count_down_back));
            // Insetting by 8 dp, half of the 16 dp stroke, keeps the ring's stroke inside the
            // view.
            arcBounds.left = 8f * scale;
            arcBounds.top = 8f * scale;
            arcBounds.right = width - 8f * scale;
            arcBounds.bottom = height - 8f * scale;
            canvas.drawCircle(width/2, height/2, width/2 - 8f * scale, paint);

            // 円弧の前景部分
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(16f * scale);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(getResources().getColor(R.color.primary));
            arcBounds.left = 8f * scale;
            arcBounds.top = 8f * scale;
            arcBounds.right = width - 8f * scale;
            arcBounds.bottom = height - 8f * scale;
            // The arc starts at -90° (the top) and sweeps 360*progress/max degrees; for example,
            // progress 1 with max 2 sweeps 180°.
            canvas.drawArc(arcBounds, -90f, 360f * progress/max, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = getResources().getDisplayMetrics().density;
        // Ignores the measure specs; at density 2 the view is 256×256 px.
        int s = (int)(128f * scale);
        setMeasuredDimension(s, s);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Does not invalidate, so the change is seen only at the next redraw.
     */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }
}
