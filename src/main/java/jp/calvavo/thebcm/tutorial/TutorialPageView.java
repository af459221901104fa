/*
 * Draws a row of count dimmed dots plus one bright dot placed at a fractional position, so the
 * bright dot slides between dots as pages scroll. The size is cached in onSizeChanged, and both
 * setCount and setPosition trigger a redraw. count is 4 until setCount changes it.
 */
package jp.calvavo.thebcm.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TutorialPageView extends View {

    public TutorialPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int width;
    private int height;
    private int count = 4;
    private float position = 0f;
    private Paint paint = new Paint();

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    @Override protected void onDraw(Canvas canvas) {
        // Integer division, so a height of 42 still gives a diameter of 10.
        int diameter = height / 4;
        // Dots are spaced two diameters apart, so the row spans (2*count-1) diameters and is
        // centred. With height 40, width 200 and count 7, the diameter is 10, the row 130 and
        // baseX 35, with dot i centred at x 40 + 20i.
        float baseX = (float)(width - diameter * (count * 2 - 1)) / 2;
        float baseY = (float)(height - diameter) / 2;

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setAlpha(0x66);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < count; i++) {
            float x = baseX + diameter * 2 * i + diameter / 2f;
            float y = baseY + diameter / 2f;
            canvas.drawCircle(x, y, diameter / 2f, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setAlpha(0xFF);
        float x;
        float y;
        // Position 6.5 with count 7 takes the fade branch: alpha is 255 - 127 = 128, drawn on the
        // last dot. Position 7 or more draws no highlight.
        if (position <= count - 1f) {
            x = baseX + diameter * 2 * position + diameter / 2f;
            y = baseY + diameter / 2f;
        } else if (position < count) {
            // fade the current dot out while scrolling past the last page
            paint.setAlpha(0xFF - (int)((position - (count - 1)) * 0xFF));
            x = baseX + diameter * 2 * (count - 1f) + diameter / 2f;
            y = baseY + diameter / 2f;
        } else {
            return;
        }
        canvas.drawCircle(x, y, diameter / 2f, paint);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }
}
