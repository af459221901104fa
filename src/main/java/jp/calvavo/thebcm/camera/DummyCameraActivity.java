/*
 * Supplies an image without using the camera. It reads a JPEG from a fixed path under external
 * storage in a background task, stores the bytes in ImageHolderService, and finishes with
 * RESULT_OK. Loading starts only once the service connection delivers the service, because
 * onSuccess writes to that service. If loading fails, the error is only logged and the activity
 * stays open.
 */
package jp.calvavo.thebcm.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.calvavo.thebcm.recg.ImageHolderService;

public class DummyCameraActivity extends Activity {

	private ImageHolderService imageHolderService = null;
	private BackgroundTask task = new AsyncTaskRunner();

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {

			imageHolderService = ((ImageHolderService.LocalBinder) binder).getService();

			loadFixture();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};


	private void loadFixture() {
		task.execute(new BackgroundTask.TaskCallback() {

			private byte[] data = null;

			@Override
			public void onStart() {

			}

			@Override
			public void run() throws IOException {
				String path =
						Environment.getExternalStorageDirectory().getAbsoluteFile() + "/TBM_fixture/sample.jpg";
				File file = new File(path);
				// The buffer is sized from the file length cast to int.
				data = new byte[(int) file.length()];
				FileInputStream fis = new FileInputStream(file);
				fis.read(data);
				fis.close();
			}

			@Override
			public void onSuccess() {
				imageHolderService.setImageData(data);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Exception ex) {
				Utils.logError(ex);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, ImageHolderService.class);
		startService(intent);
		// startService runs first, so binding with flags 0 finds the service already running.
		bindService(intent, serviceConnection, 0);
		task.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if the connection was made.
		if (imageHolderService != null) {
			unbindService(serviceConnection);
		}
		task.cancel();
	}
}
