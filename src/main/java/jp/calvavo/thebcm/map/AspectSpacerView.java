/*
 * Spacer view whose measured height is its available width times the aspectRatio attribute.
 */
package jp.calvavo.thebcm.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

/**
 * レイアウト内で使う、大きさが一定の比率になるスペーサー。
 */
public class AspectSpacerView extends View
{
	/**
	 * Height-to-width ratio.
	 */
	private float aspectRatio = 1;

	public AspectSpacerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectSpacerView, 0, 0);
		// Without the aspectRatio attribute, the default of 1 is used.
		aspectRatio = attributeArray.getFloat(R.styleable.AspectSpacerView_aspectRatio, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored and the cast truncates; for example, width 300 at ratio 0.55
		// gives 165.
		int height = (int) ((float) width * aspectRatio);
		setMeasuredDimension(width, height);
	}
}
