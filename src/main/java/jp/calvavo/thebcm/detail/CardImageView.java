/*
 * Draws a card bitmap centred over a background bitmap on a black fill. onMeasure derives the
 * height from the given width, following the background's aspect ratio, and stores the scale that
 * onDraw then uses for the background. The setters neither remeasure nor redraw, so callers must
 * invalidate afterwards.
 */
package jp.calvavo.thebcm.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CardImageView extends View {

	private Bitmap backgroundBitmap = null;
	private Bitmap cardBitmap = null;
	/**
	 * Set only in onMeasure. Before the first measure it stays 1.0.
	 */
	private float scale = 1.0f;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint();
	private Rect sourceRect = new Rect();
	private Rect destRect = new Rect();

	public CardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawARGB(0xff, 0x00, 0x00, 0x00);
		if (backgroundBitmap != null) {
			matrix.reset();
			matrix.postScale(scale, scale);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(backgroundBitmap, matrix, paint);
		}
		if (cardBitmap != null) {
			float margin = 5.0f * getResources().getDisplayMetrics().density;
			float width = getWidth();
			float height = getHeight();
			// The card fits inside a 5dp margin, keeping its aspect ratio. Example: a 1080x450
			// view at density 2 gives a margin of 10. A 1000x600 card then scales by min(1.06,
			// 0.717) = 0.717, drawing about 717x430 at left 181 and top 10.
			float cardScale = Math.min((width - margin * 2.0f) / cardBitmap.getWidth(),
					(height - margin * 2.0f) / cardBitmap.getHeight());
			sourceRect.set(0, 0, cardBitmap.getWidth(), cardBitmap.getHeight());
			destRect.left = (int)((width - cardBitmap.getWidth() * cardScale) / 2.0f);
			destRect.top = (int)((height - cardBitmap.getHeight() * cardScale) / 2.0f);
			destRect.right = (int)((width + cardBitmap.getWidth() * cardScale) / 2.0f);
			destRect.bottom = (int)((height + cardBitmap.getHeight() * cardScale) / 2.0f);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(cardBitmap, sourceRect, destRect, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored, and the width is taken as given.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (backgroundBitmap == null) {
			// Without a background the height keeps a fixed ratio: a width of 1080 gives 450, and
			// 720 gives 300.
			height = width * 450 / 1080;
		} else {
			// Example: a 540x300 background in a 1080 width gives scale 2 and a height of 600.
			scale = (float)width / (float)backgroundBitmap.getWidth();
			height = (int)((float)backgroundBitmap.getHeight() * scale);
		}
		setMeasuredDimension(width, height);
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
	}

	public void setCardBitmap(Bitmap bitmap) {
		cardBitmap = bitmap;
	}

}
