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

/**
 * When checked, draws a filled circle with the check bitmap centred in it. When unchecked, draws
 * nothing.
 */
public class CardCheckView extends View {

	@BindBitmap
	Bitmap checkBitmap;
	@BindColor
	int checkBoxColor;
	@BindDimen
	float leftMargin;
	@BindDimen
	float rightMargin;
	@BindDimen
	float checkBoxSize;
	@BindDimen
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
		// The centre x lies midway between the margins. For example, width 100, left 10, right 30
		// gives (100-10-30)/2+10 = 40.
		canvas.drawCircle(((width - leftMargin - rightMargin) / 2) + leftMargin, height / 2, checkBoxSize / 2, paint);
		canvas.drawBitmap(checkBitmap, ((width - leftMargin - rightMargin) / 2) + leftMargin - (checkBitmap.getWidth() / 2), (height / 2) - (checkBitmap.getHeight() / 2), paint);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Kept for onDraw. Both stay 0 until the first layout.
		this.width = width;
		this.height = height;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

}
