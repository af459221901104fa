/*
 * Shows one side of a card image full screen. The front or back is chosen from saved state, else
 * from the launching intent's "side" extra, defaulting to front. Callers hand the bitmaps over
 * through the static setters before starting the activity. With no front bitmap, the activity
 * returns at once. Otherwise the options menu flips sides, and back or home returns the side last
 * shown. Pause and resume are forwarded to the protector, which is attached before the layout is
 * set.
 */
package jp.calvavo.thebcm.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.common.LifecycleProtector;
import app.common.PrivacyProtector;

import jp.calvavo.thebcm.R;
import jp.calvavo.zli.ZLImageView;

public class CardImageActivity extends AppCompatActivity {

	/**
	 * Static fields hold the bitmaps, so they outlive any one instance and every instance sees the
	 * same pair.
	 */
	private static Bitmap backBitmap = null;
	private static Bitmap frontBitmap = null;
	private LifecycleProtector protector = new PrivacyProtector();

	private boolean showFront = true;

	public static Bitmap getBackBitmap() {
		return backBitmap;
	}

	public static Bitmap getFrontBitmap() {
		return frontBitmap;
	}

	/**
	 * Reports the side last shown under "side" and finishes. Back, home and a missing front bitmap
	 * all end here.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("side", showFront);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public static void setBackBitmap(Bitmap bitmap) {
		backBitmap = bitmap;
	}

	public static void setFrontBitmap(Bitmap bitmap) {
		frontBitmap = bitmap;
	}

	private void showImage() {
		Bitmap image = null;
		if (showFront) {
			image = getFrontBitmap();
		} else {
			image = getBackBitmap();
		}
		// In portrait a wider-than-tall image turns 90 degrees, and in any other orientation a
		// taller-than-wide one turns -90. For example, 800x500 in portrait turns 90, while 500x800
		// in landscape turns -90.
		int degree = 0;
		switch (getResources().getConfiguration().orientation) {
		default:
			if (image.getHeight() > image.getWidth()) {
				degree = -90;
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (image.getWidth() > image.getHeight()) {
				degree = 90;
			}
			break;
		}
		if (degree != 0) {
			Matrix matrix = new Matrix();
			// createBitmap sizes its output to the rotated bounds, so width and height swap. The
			// stored static bitmap is left as it was.
			matrix.postRotate(degree, image.getWidth() / 2, image.getHeight() / 2);
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
		}
		ZLImageView view = findViewById(R.id.image);
		view.setBitmap(image);
	}

	@Override
	public void onBackPressed() {
		returnResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		protector.attach(this);
		setContentView(R.layout.activity_card_image);
		// Only the front bitmap decides whether anything can be shown. A missing back only removes
		// the menu item.
		Bitmap bitmap = getFrontBitmap();
		// Saved state is read before the intent, so after a rotation the side the user toggled to
		// is kept.
		if (savedInstanceState != null) {
			showFront = savedInstanceState.getBoolean("side");
		} else {
			Intent intent = getIntent();
			showFront = intent.getBooleanExtra("side", true);
		}
		if (bitmap != null) {
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			showImage();
		} else {
			returnResult();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_card_image, menu);
		// Without a back bitmap the toggle is removed, so showImage is only asked for the back
		// when it is set.
		if (getBackBitmap() == null) {
			menu.removeItem(R.id.backside);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			returnResult();
			return true;
		}
		if (itemId == R.id.backside) {
			showFront = !showFront;
			showImage();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		protector.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		protector.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("side", showFront);
	}

}
