/*
 * Flash overlay: playEffect animates the "progress" property from 0 to 1 over 200 ms, and the
 * animator calls setProgress on each step. onDraw fills the view with black whose alpha rises from
 * 0 to 127 at the midpoint and falls back to 0.
 */
package jp.calvavo.thebcm.camera;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ShotView extends View {

	private int width;
	private int height;
	private float progress;
	/**
	 * Built once and restarted by each playEffect call.
	 */
	private ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);

	public ShotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void playEffect() {
		progressAnimator.setDuration(200);
		progressAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int alpha = 0;
		if (progress <= 0.5f) {
			// Progress 0.25 gives alpha 63, 0.5 gives 127, and 0.75 gives (1-0.5)*127 = 63.
			alpha = (int) (progress / 0.5f * 127f);
		} else {
			alpha = (int) ((1f - (progress - 0.5f) / 0.5f) * 127f);
		}
		// Black with only the alpha byte set.
		int color = 0x00000000 | (alpha << 24);
		canvas.drawColor(color);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}
}
