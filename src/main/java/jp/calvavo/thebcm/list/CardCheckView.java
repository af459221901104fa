/*
 * Draws a filled circle with a check bitmap on top, centred in the width left between the two
 * margins, but only while checked; an unchecked view draws nothing. setChecked triggers a redraw,
 * and the size used for centring is cached in onSizeChanged.
 */
package jp.calvavo.thebcm.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindBitmap;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import jp.calvavo.thebcm.R;

public class CardCheckView extends View {

	@BindBitmap(R.drawable.ic_check_white_24dp)
	Bitmap checkBitmap;
	@BindColor(R.color.check_box)
	int checkBoxColor;
	@BindDimen(R.dimen.check_box_left_margin)
	float leftMargin;
	@BindDimen(R.dimen.check_box_right_margin)
	float rightMargin;
	@BindDimen(R.dimen.check_box_size)
	float checkBoxSize;
	@BindDimen(R.dimen.dp)
	float dp;

	private int width;
	private int height;
	private Paint paint = new Paint();
	private boolean checked;

	public CardCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindViews();
	}

	private void bindViews() {
		ButterKnife.bind(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (! checked) {
			return;
		}

		paint.setAntiAlias(true);
		paint.setColor(checkBoxColor);
		// Example: width 100 with margins 10 and 30 puts the centre at (100 - 40) / 2 + 10 = 40.
		// The y centre uses integer division of the height.
		canvas.drawCircle(((width - leftMargin - rightMargin) / 2) + leftMargin, height / 2, checkBoxSize / 2, paint);
		// The bitmap is offset by half its own size so that it is centred on the same point as the
		// circle.
		canvas.drawBitmap(checkBitmap, ((width - leftMargin - rightMargin) / 2) + leftMargin - (checkBitmap.getWidth() / 2), (height / 2) - (checkBitmap.getHeight() / 2), paint);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		this.width = width;
		this.height = height;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

}
