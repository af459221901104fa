/*
 * Stretches a bitmap over the whole view, without keeping its aspect ratio. The size is cached
 * from onSizeChanged, and setBitmap redraws. A null bitmap draws nothing.
 */
package jp.calvavo.thebcm.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MapImageView extends View {

	/**
	 * These stay 0 until the first size change, so drawing before layout targets an empty
	 * rectangle.
	 */
	private int viewHeight;
	private int viewWidth;
	private Bitmap bitmap;
	private Rect sourceRect = new Rect();
	private Rect destRect = new Rect();
	private Paint paint = new Paint();

	public MapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			paint.setFilterBitmap(true);
			sourceRect.left = 0;
			sourceRect.top = 0;
			sourceRect.right = bitmap.getWidth();
			sourceRect.bottom = bitmap.getHeight();
			destRect.left = 0;
			destRect.top = 0;
			destRect.right = viewWidth;
			destRect.bottom = viewHeight;
			// Example: a 400x300 bitmap in a 1080x500 view stretches 2.7 times across and about
			// 1.67 times down.
			canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height,
		int oldWidth, int oldHeight) {
		viewWidth = width;
		viewHeight = height;
	}

	public void setBitmap(Bitmap newBitmap) {
		bitmap = newBitmap;
		invalidate();
	}

}
