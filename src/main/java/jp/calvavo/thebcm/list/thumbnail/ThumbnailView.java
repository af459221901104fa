/*
 * Draws a card thumbnail in one of three states: the set bitmap scaled to fit and centred with a
 * one-pixel inset, a white placeholder with the no-image string, or nothing. A set bitmap wins
 * over noImage, and the placeholder appears only when noImage is true and no bitmap is set. A grey
 * outline is drawn around whichever box was painted. Both setters call invalidate so a change
 * shows on the next draw, and one Paint and two Rects are reused across draws.
 */
package jp.calvavo.thebcm.list.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import jp.calvavo.thebcm.R;

/**
 * サムネイル画像用のビュー.
 */
public class ThumbnailView extends View {

	/** ビットマップ画像 */
	private Bitmap bitmap;

	/** 画像を描画するためのペイント */
	private Paint paint = new Paint();

	/** 画像の描画パラメータ */
	private Rect srcRect = new Rect();

	/** 画像の描画用パラメータ */
	private Rect dstRect = new Rect();

	/** 画像なしかどうか */
	private boolean noImage = false;

	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		paint.setStyle(Paint.Style.FILL);

		// 背景色を初期化する
		canvas.drawColor(Color.TRANSPARENT);

		// 画像が設定されている場合の画像の描画
		boolean frame = false;
		if (bitmap != null) {
			// 画像の中央部分にビットマップを中央拡大・縮小して描画する
			int hw = getWidth();
			int hh = getHeight();

			// The smaller ratio makes the whole bitmap fit; for example a 200x100 bitmap in a
			// 100x100 view gives sr 0.5 and a drawn size of 100x50.
			float sr = Math.min((float) hw / bitmap.getWidth(), (float) hh / bitmap.getHeight());

			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Continuing the example: left (100-100)/2+1 = 1, top (100-50)/2+1 = 26, right 99,
			// bottom 74.
			dstRect.left = (int) ((hw - bitmap.getWidth() * sr) / 2) + 1;
			dstRect.top = (int) ((hh - bitmap.getHeight() * sr) / 2) + 1;
			dstRect.right = (int) ((hw + bitmap.getWidth() * sr) / 2) - 1;
			dstRect.bottom = (int) ((hh + bitmap.getHeight() * sr) / 2) - 1;

			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			frame = true;
		} else if (noImage) {
			int hw = getWidth();
			int hh = getHeight();

			// The placeholder box keeps a 91:55 proportion and is fitted and centred the same way
			// as a bitmap, but without the one-pixel inset.
			int iw = 91;
			int ih = 55;
			float sr = Math.min((float) hw / iw, (float) hh / ih);

			dstRect.left = (int) ((hw - iw * sr) / 2);
			dstRect.top = (int) ((hh - ih * sr) / 2);
			dstRect.right = (int) ((hw + iw * sr) / 2);
			dstRect.bottom = (int) ((hh + ih * sr) / 2);

			// 白い背景を描画する
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRect(dstRect, paint);
			
			// 文字サイズは枠の高さに比例させる
			int h = dstRect.bottom - dstRect.top;
			// h*145/645 is integer division done before the float conversion, so the size is
			// truncated; for h 100 it is 14500/645 = 22.
			float fontsize = h * 145 / 645;
			paint.setColor(0xFFBBBBBB);
			paint.setTextSize(fontsize);
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			paint.setAntiAlias(true);

			// 中央に文字列を揃える
			int dw = dstRect.right - dstRect.left;
			// The baseline sits about 0.326 of the box height plus one font size below the top;
			// for h 100 that is 32.6 + 22 = 54.6.
			float baseline = (float) h * 212 / 650 + fontsize;

			String nostr = getContext().getString(R.string.no_image);
			int len = nostr.length();
			float[] widths = new float[len];
			// The per-character widths are summed to get the string width, which centres the text
			// horizontally.
			paint.getTextWidths(nostr, widths);
			float tw = 0;
			for (int i = 0; i < len; i++) {
				tw += widths[i];
			}

			canvas.drawText(nostr, dstRect.left + (dw - tw) / 2, dstRect.top + baseline, paint);
			frame = true;
		}

		// 画像が描画されている場合は縁取りを描画する
		if (frame) {
			// 画像の外枠を描画する
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF666666);
			// A stroke width of 0 draws a hairline one pixel wide regardless of scaling.
			paint.setStrokeWidth(0);
			canvas.drawRect(dstRect, paint);
		}
	}
	
	/** 画像を設定する */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/** NO IMAGEを設定する */
	public void setNoImage(boolean noImage) {
		this.noImage = noImage;
		invalidate();
	}
}
