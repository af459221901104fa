/*
 * Gate in front of CameraActivity: it checks the CAMERA permission and requests it with request
 * code 2 when needed. It then launches CameraActivity for a result with request code 1, forwards
 * the backSide flag, and hands that activity's result code back to its own caller. Back presses
 * are swallowed, so the activity leaves only through one of these paths.
 */
package jp.calvavo.thebcm.camera;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.Utils;

import jp.calvavo.thebcm.R;

public class PreCameraActivity extends Activity {

	private Handler handler = new Handler();
	private boolean backSide = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			} else {
				// After a denial, no rationale usually means the user chose not to be asked again,
				// so the dialog sends them to app settings; otherwise it simply finishes.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					showPermissionDialog();
				} else {
					finish();
				}
			}
		}
	}

	private void showPermissionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.title_permission)
		.setMessage(R.string.message_camera);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.openAppSettings(PreCameraActivity.this);
				finish();
			}
		});
		// Not cancelable, so only the OK button closes it, and that button also finishes.
		builder.setCancelable(false).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			// Only the result code is passed on; the data intent is not.
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pre_camera);
		// Runs only on first creation, so a re-created activity does not request or launch a
		// second time.
		if (savedInstanceState == null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// Camera launch is delayed by 200 ms.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						launchCamera();
					}
				}, 200L);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
			}
		}

		// Read after the launch is scheduled, but launchCamera runs later (after the delay or the
		// permission result), so it sees this value.
		backSide = getIntent().getBooleanExtra("backSide", false);
	}

	private void launchCamera() {
		Intent intent = new Intent(PreCameraActivity.this, CameraActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (backSide) {
			intent.putExtra("backSide", true);
		}
		startActivityForResult(intent, 1);
	}

}
