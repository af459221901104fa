/*
 * Draws the latest capture result's detected quadrilateral over the preview as four lines in the
 * primary colour. Lines appear only when the result has corners and an acceptable aspect. A result
 * without them clears the overlay on the next draw.
 */
package jp.calvavo.thebcm.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.camera.auto.CaptureResult;

import imaging.PerspectiveQuad;

public class ProcessedView extends View {

	private CaptureResult result = null;
	private Paint paint = new Paint();
	int width;
	int height;

	public ProcessedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);

		if (result != null && result.getCorners() != null && result.isAspectOk()) {

			PerspectiveQuad quad = result.getCorners();
			// The axes are swapped: the view's x is scaled by the result's height and its y by the
			// result's width. For a 1080×1920 view and a 1280×720 result, both scales are 1.5.
			float scaleX = (float) width / result.getHeight();
			float scaleY = (float) height / result.getWidth();

			float scale = getResources().getDisplayMetrics().density;

			paint.setColor(getResources().getColor(R.color.primary));
			paint.setStrokeWidth(2f * scale);
			paint.setAntiAlias(true);

			for (int i = 0; i < 4; i++) {
				float sx = quad.getX(i);
				float sy = quad.getY(i);
				// Taking (i + 1) % 4 closes the outline by joining corner 3 back to corner 0.
				float ex = quad.getX((i + 1) % 4);
				float ey = quad.getY((i + 1) % 4);
				canvas.drawLine(sx * scaleX, sy * scaleY, ex * scaleX, ey * scaleY, paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
	}

	public void setResult(CaptureResult result) {
		this.result = result;
		invalidate();
	}
}
