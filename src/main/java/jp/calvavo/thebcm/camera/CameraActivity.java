/*
 * Runs a live camera preview, sends each preview frame to the bound TakePictureService for
 * analysis, and takes a still when the shot controller's progress reaches 2 or the user taps the
 * shot button. Frames go from the CameraPreview callback to enqueueIfIdle under the session key.
 * Results come back in resultCallback, which draws the detected corners, picks an advice message
 * and tells shotController whether the judge accepted the frame. countDownUpdater polls that
 * controller about 30 times a second to draw progress and to trigger the capture. The JPEG bytes
 * are stored in ImageHolderService and the activity finishes with RESULT_OK. The shotLocked and
 * captured flags are shared by all these paths: shotLocked blocks a second trigger while the
 * button is hidden, and captured freezes the UI after the shot.
 */
package jp.calvavo.thebcm.camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.PrivacyProtector;
import app.common.Utils;

import frame.Frame;
import shot.ShotController;
import shot.ShotJudge;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.camera.auto.CaptureResult;
import jp.calvavo.thebcm.camera.auto.TakePictureService;
import jp.calvavo.thebcm.recg.ImageHolderService;
import jp.calvavo.thebcm.recg.QueuedTaskService;

/**
 * Implements PictureCallback itself so takePicture can pass this and get the JPEG bytes in
 * onPictureTaken.
 */
public class CameraActivity extends Activity implements Camera.PictureCallback {

	private CameraPreview previewView = null;
	private LifecycleProtector lifecycleProtector = new PrivacyProtector();
	private Camera camera = null;
	private Handler handler = new Handler();
	private TextView debugView;
	private ProcessedView processedView;
	private CountDownView countDownView;

	private FrameLayout adviceFrame;
	private TextView adviceText;
	private ShotView shotEffectView;
	private BackgroundTask backgroundTask = new AsyncTaskRunner();
	private String sessionKey;
	private TakePictureService takePictureService;
	private ImageHolderService imageHolderService;
	private int frameCount = 0;
	/**
	 * True while the shot button is hidden and disabled; it stops the autofocus path and the auto
	 * capture from firing again.
	 */
	private boolean shotLocked = false;
	private View shotButton;
	private ShotController shotController = new ShotController();
	private ObjectAnimator shotAnimator = null;
	/**
	 * Set only in takePicture and never cleared here; later results are then ignored and a later
	 * onResume ends the activity.
	 */
	private boolean captured = false;
	/**
	 * Read from the "backSide" intent extra; chooses which side label stays visible.
	 */
	private boolean backSide = false;

	public ServiceConnection takePictureConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			takePictureService =
					((TakePictureService.LocalBinder)binder).getService();
			// The session key is needed by enqueueIfIdle and unregisterCallback. Frames that arrive
			// before this connection are dropped in onFrame.
			sessionKey = takePictureService.registerCallback(resultCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			takePictureService = null;
		}
	};

	public ServiceConnection imageHolderConnection =
			new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName className, IBinder binder) {

					imageHolderService = ((ImageHolderService.LocalBinder) binder).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName className) {
					imageHolderService = null;
				}
			};

	private QueuedTaskService.ResultCallback<CaptureResult> resultCallback = new QueuedTaskService.ResultCallback<CaptureResult>()
	{
		private ShotJudge judge = new ShotJudge();

		@Override
		public void onSuccess(CaptureResult result)
		{
			// Results for frames still being processed after the shot are dropped, so views and
			// the controller stay as they were at capture.
			if (captured) {
				return;
			}
			// A DO result hides the button with a fade, runs autofocus, and shows the button again
			// when focus ends; the focus success flag is ignored.
			if (result.getAction() == CaptureResult.CaptureAction.DO) {
				if (previewView != null && camera != null && !shotLocked) {
					hideShotButton(true, false);
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean result, Camera c) {
							showShotButton(true);
						}
					});
				}
			}
			// Corners are handed to the overlay for every result, whatever its action.
			processedView.setResult(result);
			String advice = null;
			// Only OK results produce advice: no corners or a bad aspect gives "searching", a
			// judge pass gives "stop", and anything else gives "size". Other actions leave advice
			// null, which hides the advice frame.
			if (result.getAction() == CaptureResult.CaptureAction.OK) {
				if (result.getCorners() == null || !result.isAspectOk()) {
					advice = getString(R.string.camera_advice_searching);
				} else {
					if (judge.check(result)) {
						advice = getString(R.string.camera_advice_stop);
						showAdvice(advice);
						shotController.update(true, result);
						// Returns early so the update(false) at the end is not also sent for this
						// result.
						return;
					} else {
						advice = getString(R.string.camera_advice_size);
					}
				}
			}
			showAdvice(advice);
			shotController.update(false, result);
		}

		@Override
		public void onError(Exception ex)
		{
			Utils.logError(ex);
		}
	};

	/**
	 * Called once from onCreate, after setContentView, so the views it looks up exist. The camera
	 * is attached later, in onResume.
	 */
	private void setupPreview() {

		Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The preview is sized to the default display's full width and height.
		CameraPreview preview = new CameraPreview(CameraActivity.this, display.getWidth(), display.getHeight());

		preview.setCallback(new CameraPreview.PreviewFrameCallback() {
			@Override
			public void onFrame(int width, int height, byte[] data) {

				if (takePictureService == null) {
					return;
				}

				Frame frame = new Frame(width, height, data);
				takePictureService.enqueueIfIdle(sessionKey, frame);

			}
		});

		FrameLayout previewFrame = findViewById(R.id.camera_frame);
		// Clears the frame first, so it holds only this one preview.
		previewFrame.removeAllViewsInLayout();
		previewFrame.addView(preview);
		previewView = preview;

		shotButton = findViewById(R.id.mc_shot);
		shotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap disables the button without a fade (forced keeps the current alpha) and
				// captures at once.
				hideShotButton(false, true);
				takePicture();
			}
		});
		findViewById(R.id.mc_progress).setVisibility(View.GONE);
		showShotButton(false);

	}

	/**
	 * When animated, it fades out over 200 ms. Otherwise forced leaves the current alpha as is and
	 * only disables the button. Any running fade is cancelled first so two fades never fight over
	 * alpha.
	 */
	private void hideShotButton(boolean animated, boolean forced) {
		shotLocked = true;
		View shot = findViewById(R.id.mc_shot);
		shot.setEnabled(false);

		if (shotAnimator != null) {
			shotAnimator.cancel();
		}

		if (animated) {
			shotAnimator = ObjectAnimator.ofFloat(shot, "alpha", 1f, 0f);
			shotAnimator.setDuration(200);
			shotAnimator.start();
		} else if (forced == false) {
			// Neither animated nor forced, as in onPause: the button becomes invisible at once.
			shot.setAlpha(0);
		}
	}

	/**
	 * Clears shotLocked and enables the button, then fades it in over 200 ms or sets full alpha at
	 * once. Any running fade is cancelled first.
	 */
	private void showShotButton(boolean animated) {
		shotLocked = false;
		View shot = findViewById(R.id.mc_shot);
		shot.setEnabled(true);

		if (shotAnimator != null) {
			shotAnimator.cancel();
		}

		if (animated) {
			shotAnimator = ObjectAnimator.ofFloat(shot, "alpha", 0f, 1f);
			shotAnimator.setDuration(200);
			shotAnimator.start();
		} else {
			shot.setAlpha(1f);
		}
	}

	private boolean isPortrait()
	{
		int o = getResources().getConfiguration().orientation;
		return o == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Needs imageHolderService to be connected. The service keeps the JPEG and the caller only
	 * receives RESULT_OK.
	 */
	private void finishWithImage(byte[] data) {
		imageHolderService.setImageData(data);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit transition on every finish path, including finishWithImage and the
		// cancelled path in onResume.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow( ).addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera);
		setupPreview();
		debugView = findViewById(R.id.debug);
		processedView = findViewById(R.id.processed);
		countDownView = findViewById(R.id.count_down);
		adviceFrame = findViewById(R.id.advice_frame);
		adviceText = findViewById(R.id.advice);
		shotEffectView = findViewById(R.id.shot_effect);

		bindService(
				new Intent(this, TakePictureService.class),
				takePictureConnection,
				Context.BIND_AUTO_CREATE);

		Intent intent = new Intent(this, ImageHolderService.class);
		// The service is started as well as bound with flags 0, so it keeps running, and keeps the
		// image, after this activity unbinds.
		startService(intent);
		bindService(intent, imageHolderConnection, 0);

		showAdvice(null);

		lifecycleProtector.attach(this);
		backSide = getIntent().getBooleanExtra("backSide", false);

		TextView tFront = findViewById(R.id.side_front);
		TextView tBack = findViewById(R.id.side_back);
		if (backSide == false) {
			tBack.setVisibility(View.GONE);
		} else {
			tFront.setVisibility(View.GONE);
		}
		backgroundTask.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backgroundTask.cancel();
		// The callback can only be unregistered if the service connected and a session key was
		// issued.
		if (takePictureService != null) {
			takePictureService.unregisterCallback(sessionKey);
		}
		unbindService(takePictureConnection);
		unbindService(imageHolderConnection);
		backgroundTask.cancel();
	}

	@Override
	public void onPause() {
		// Clears the preview callback before release so no frame arrives for a released camera;
		// onResume opens a new one.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.cancelAutoFocus();
			camera.release();
			camera = null;
		}
		hideShotButton(false, false);
		shotController.pause();
		lifecycleProtector.onPause();
		// Both runnables are removed because countDownUpdater would otherwise repost itself
		// indefinitely.
		handler.removeCallbacks(showShotButtonTask);
		handler.removeCallbacks(countDownUpdater);
		// Resetting means the countdown starts again from zero after the next resume.
		shotController.reset();
		super.onPause();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		finishWithImage(data);
	}

	/**
	 * Needs an open camera. captured is set first so results arriving during the shot are ignored.
	 * Clearing the preview callback stops new frames from being queued. The JPEG goes to
	 * onPictureTaken and the raw callback is null.
	 */
	private void takePicture() {

		captured = true;
		camera.setPreviewCallback(null);
		shotEffectView.playEffect();
		countDownView.setVisibility(View.GONE);
		processedView.setVisibility(View.GONE);
		adviceFrame.setVisibility(View.GONE);

		camera.takePicture(new Camera.ShutterCallback() {
			@Override
			public void onShutter() {



			}
		}, null, this);
	}

	private Runnable showShotButtonTask = new Runnable() {
		@Override
		public void run() {
			showShotButton(true);
		}
	};

	/**
	 * Reposts every 1000/30 = 33 ms (integer division). Max is 2, so the ring is full when
	 * progress reaches 2, and the count number is hidden.
	 */
	private Runnable countDownUpdater = new Runnable() {
		@Override
		public void run() {
			float progress = shotController.getProgress();
			countDownView.setMax(2f);
			countDownView.setProgress(progress);
			countDownView.setShowCount(false);

			// hideShotButton sets shotLocked, so after this first trigger a later tick cannot
			// capture again, even though the loop keeps running until onPause.
			if (progress >= 2f && shotLocked == false) {
				hideShotButton(false, true);
				takePicture();
			}

			handler.postDelayed(this, 1000/30);
		}
	};


	@Override
	public void onResume() {
		// Once a picture has been taken, resuming does not reopen the camera; the activity ends
		// with RESULT_CANCELED instead.
		if (!captured){
			camera = Camera.open();
			previewView.setCamera(camera, isPortrait());

			// Calling run directly draws the first frame of the ring and starts the repost loop.
			countDownUpdater.run();
			showShotButton(false);
			lifecycleProtector.onResume();
			shotController.start();
		}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}

		super.onResume();
	}

	/**
	 * A null text hides the whole advice frame; any other text shows it.
	 */
	private void showAdvice(String text) {
		if (text != null) {
			adviceFrame.setVisibility(View.VISIBLE);
			adviceText.setText(text);
		} else {
			adviceFrame.setVisibility(View.GONE);
		}
	}
}
