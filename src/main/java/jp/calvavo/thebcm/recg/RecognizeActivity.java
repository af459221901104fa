/*
 * An abstract screen that uploads a captured business card image for OCR and logs in to fetch the
 * user status. A background scan service rotates the front image, and the back image when there is
 * one, while a looping cloud-and-text animation plays. onCreate binds an image-holder service.
 * Once that service has a pending image, a scan service is bound, and the animation and upload
 * start when both the scan service is connected and the window has focused. The scan callback sets
 * resultReady after the last expected result, and each animation cycle checks it to loop again or,
 * after a delay, hand card and userStatus to the subclass through onRecognized. Failures go
 * through ErrorHandler and end with RESULT_CANCELED.
 */
package jp.calvavo.thebcm.recg;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.request.CardOcrRequest;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;
import api.request.UserStatusRequest;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;

import app.db.AppPreferences;

import api.exception.ApiException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import api.exception.ServiceException;
import api.exception.NotFoundException;
import api.exception.ForbiddenException;
import api.exception.UnauthorizedException;

import error.ErrorHandler;

import upload.UploadException;

import scan.RecognizeMode;
import scan.RecognizeParams;
import scan.RecognizeRequest;
import scan.RecognizeResult;
import scan.RecognizeTask;

import interpolator.PulseInterpolator;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Address;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.OCRCard;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.recg.QueuedTaskService.ResultCallback;
import jp.calvavo.thebcm.recg.anime.CloudView;
import jp.calvavo.thebcm.recg.anime.UploadCardImageView;

import org.json.JSONException;

/**
 * Subclasses implement onRecognized and may override the image-param and task getters to change
 * what gets rotated.
 */
public abstract class RecognizeActivity extends AppCompatActivity {

	/**
	 * Created on the thread that builds the activity, so the animation and finish runnables it
	 * posts run on that thread.
	 */
	private Handler handler = new Handler();
	private BackgroundTask backgroundTask = new AsyncTaskRunner();
	
	private AppPreferences settings;
	/**
	 * Created fresh for each upload and cancelled in onDestroy.
	 */
	private CardOcrRequest ocrTask = null;
	private ErrorHandler errorHandler = new ErrorHandler();
	private MobileLoginExecutor<UserStatus> loginExecutor;
	private ImageHolderService imageService;
	private ScanClipService scanService = null;
	
	/**
	 * Id returned by registerCallback; it keys every enqueue and the unregister, so scan results
	 * reach scanCallback.
	 */
	private String scanTaskId = null;
	private UserStatus userStatus = null;
	/**
	 * Lets cloudAnimation be started directly only once; afterwards the loop re-posts itself.
	 */
	private boolean animationStarted = false;
	/**
	 * Written by the background upload before any rotate command is queued, so it is set by the
	 * time resultReady can become true.
	 */
	private Card card = null;
	private SecureRandom random = new SecureRandom();
	/**
	 * In draw test mode the animation loops forever and never finishes the screen.
	 */
	private boolean drawTest = false;
	/**
	 * Set by scanCallback and polled at the start of every text animation cycle.
	 */
	private boolean resultReady = false;
	private boolean resumed = false;
	/**
	 * Set on the first focus change and never reset.
	 */
	private boolean windowFocused = false;
	private RecognizeTask recognizeTask = null;
	
	/**
	 * One cycle: card and cloud progress animations (the cloud's lasts 2000 ms), then the text
	 * drop 2500 ms after the start.
	 */
	private Runnable cloudAnimation = new Runnable() {
		
		@Override
		public void run() {
				UploadCardImageView image = findViewById(R.id.image);
				CloudView cloud = findViewById(R.id.cloud);

				image.animateProgress();
				cloud.animateProgress(2000);
			
				handler.postDelayed(textAnimation, 1000 * 2 + 500);
		}
	};

	private Runnable textAnimation = new Runnable() {
		
		@Override
		public void run() {
			Resources res = getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			float density = metrics.density;

			FrameLayout frame = findViewById(R.id.text_animation_frame);
			
			int frameWidth = frame.getWidth();
			int frameHeight = frame.getHeight();
			
			// アニメーションする文字列が乗っている場所にぴったり。
			int[] names = new int[] {
					R.string.ra_name, R.string.ra_company, R.string.ra_assign, R.string.ra_title,
					R.string.ra_place, R.string.ra_address, R.string.ra_tel, R.string.ra_cell,
					R.string.ra_email, R.string.ra_url,			
			};

			boolean resultWillDisplay;

			// Until the result is ready the loop restarts; once it is, this cycle is the last and
			// a finish is scheduled instead.
			if (drawTest || !resultReady) {
				restartCloudAnimation();

				resultWillDisplay = false;
			} else {
				// Labels end at 900 + 1000 = 1900 ms, so the finish comes 600 ms after the last
				// label settles.
				finishAfterDelay(1000 * 3 - 500);
				
				resultWillDisplay = true;
			}
			// Clears the previous cycle's labels so each cycle adds exactly the ten below.
			frame.removeAllViewsInLayout();
			
			for (int i = 0; i < 10; i++) {
				// nextFloat is in [0,1), so after subtracting 48 dp at the TranslateAnimation the
				// start is between -48 dp and +48 dp; at density 2 that is -96 to +96 px.
				float x = random.nextFloat() * 96f * density;					
				// Starts each label above the frame: i = 0 at -height + 110 dp, i = 9 at -height +
				// 11 dp.
				float y = frameHeight * -1 + density * (10f - i) * 11;

				// The bottom margin stacks labels 11 dp apart, from 99 dp for i = 0 down to 0 for
				// i = 9, matching the ten entries of names.
				View view = createTextView(names[i], 11, (int)(density * 11f * (9 - i)));
				frame.addView(view);

				AnimationSet animationSet = new AnimationSet(false);

				TranslateAnimation headProgress = new TranslateAnimation(
						x - 48f * density, 0F,
						y, 0F);
				headProgress.setDuration(1000);
				headProgress.setFillBefore(true);
				headProgress.setFillAfter(true);
				// Each label starts 100 ms after the previous one, so the tenth moves from 900 ms
				// to 1900 ms.
				headProgress.setStartOffset(i * 100);
				headProgress.setInterpolator(new AccelerateDecelerateInterpolator());

				AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1F);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setFillBefore(true);
				alphaAnimation.setFillAfter(true);				
				alphaAnimation.setStartOffset(i * 100);
				// The alpha curve follows the same flag that chose between looping and finishing.
				alphaAnimation.setInterpolator(new PulseInterpolator(resultWillDisplay));
				
				animationSet.addAnimation(headProgress);
				animationSet.addAnimation(alphaAnimation);
				
				// Keeps labels at their end position and opacity until the next cycle removes
				// them.
				animationSet.setFillAfter(true);
				animationSet.setFillBefore(true);

				view.startAnimation(animationSet);
			}
		}
	};

	
	/**
	 * The text size is in dp; the bottom indent must already be in pixels.
	 */
	private TextView createTextView(int textResId, int sizeDp, int bottomIndentPx) {
		TextView textView = new TextView(this);

		textView.setTextColor(getResources().getColor(R.color.text_black));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
		textView.setText(textResId);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Bottom-centre gravity makes bottomMargin alone set each label's height in the frame.
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.bottomMargin = bottomIndentPx;
		textView.setLayoutParams(params);

		return textView;
	}

	private void startRecognitionIfReady() {
		// The two conditions are met by separate callbacks (focus and scan binding), so whichever
		// arrives second starts the work.
		if (windowFocused && scanService != null) {
			if (!animationStarted) {
				animationStarted = true;

				cloudAnimation.run();
			}

			// Runs the OCR upload only after the scan service exists, because its success path
			// queues rotate commands on that service.
			processCurrentImage();
		}
	}

	// 結果が揃うまでアニメーションを繰り返す。
	private void restartCloudAnimation() {
		// With the 2500 ms text delay, a full cycle lasts 3500 ms.
		handler.postDelayed(cloudAnimation, 1000);
	}

    private void finishAfterDelay(int delay) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The result goes to the subclass only while the screen is in the foreground;
				// otherwise the screen is cancelled.
				if (resumed) {
					onRecognized(card, userStatus);
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		};

    	handler.postDelayed(run, delay);
    }

	/**
	 * Queues the front rotate (current flag true) first. With a back page it then queues
	 * PRE_ROTATE with the back image data and angle 0, and optionally a second rotate with the
	 * flag false; scanCallback counts on this order to decide when the result is ready.
	 */
	private void sendRotateCommands(int angle) {
		RecognizeRequest request = new RecognizeRequest(RecognizeMode.ROTATE, null, angle, true);
		
		scanService.enqueue(scanTaskId, request);

		// No task means a single-page card, so only the front rotate is queued.
		if (getRecognizeTask() != null) {
			if(getRecognizeTask().hasBackPage()) {
				request = new RecognizeRequest(
						RecognizeMode.PRE_ROTATE, getPreRotateParams().getImageData(), 0, false);
				scanService.enqueue(scanTaskId, request);
				
				if (getRecognizeTask().needsPreviousRotate()) {
					request = new RecognizeRequest(RecognizeMode.ROTATE, null, angle, false);
					scanService.enqueue(scanTaskId, request);
				}
			}
		}
	}

	/**
	 * 送信タスクの情報（1/3　など）を表記する。
	 * 
	 * @param currentTask
	 */
	private void showProgress(RecognizeTask currentTask) {
		TextView progress = findViewById(R.id.progress);
		
		if (currentTask != null) {
			progress.setText(String.format("%d/%d", currentTask.getIndex(), currentTask.getCount()));
		} else {
			// Without a task there is no sequence to number, so the counter is hidden.
			progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Defaults to the back image held by imageService, which must already be bound.
	 */
	protected RecognizeParams getPreRotateParams() {
		return imageService.getBackImage();	
	}
	
	/**
	 * Defaults to the front image held by imageService.
	 */
	protected RecognizeParams getRotateParams() {
		return imageService.getFrontImage();	
	}
	
	
	protected RecognizeTask getRecognizeTask() {
		return recognizeTask;
	}
	
	private ServiceConnection imageConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ImageHolderService.LocalBinder binder = (ImageHolderService.LocalBinder)service;
			
			imageService = binder.getService();
			
			// With no pending image there is nothing to recognize, so the screen cancels without
			// binding the scan service.
			if (imageService.hasPendingImage()) {
				Intent intent = new Intent(RecognizeActivity.this, ScanClipService.class);
				startService(intent);

				// Flag 0 does not create the service; the startService call before it does.
				bindService(intent, scanConnection, 0);
			} else {
				setResult(RESULT_CANCELED);
				
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imageService = null;
		}
	};
		
	private ServiceConnection scanConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			scanService = ((ScanClipService.LocalBinder)binder).getService();
			// The returned id ties this screen's requests and results together in the shared
			// service.
			scanTaskId = scanService.registerCallback(scanCallback);
			
			startRecognitionIfReady();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			scanService.unregisterCallback(scanTaskId);
			scanService = null;
		}
	};
	

	private ResultCallback<RecognizeResult> scanCallback = new ResultCallback<RecognizeResult>() {

		@Override public void onSuccess(RecognizeResult data) {
			RecognizeMode mode = data.getMode();
			
			if (mode == RecognizeMode.ROTATE) {
				// Current-image results replace the front params; with a back page this is not the
				// final step, so readiness waits.
				if (data.isCurrentImage()) {
					getRotateParams().setPreview(data.getPreview());
					getRotateParams().setBitmap(data.getBitmap());
					getRotateParams().setImageData(data.getImageData());
					getRotateParams().setRotation(data.getRotation());
					getRotateParams().setClip(data.getClip());
					getRotateParams().setThumbnail(data.getThumbnail());
					
					if (getRecognizeTask() != null && getRecognizeTask().hasBackPage()) {
					} else {
						resultReady = true;
					}
				} else {
					// Any other rotate result is the back page's second rotate, which is always
					// last, so the result is ready.
					getPreRotateParams().setPreview(data.getPreview());
					getPreRotateParams().setBitmap(data.getBitmap());
					getPreRotateParams().setImageData(data.getImageData());
					getPreRotateParams().setRotation(data.getRotation());
					getPreRotateParams().setClip(data.getClip());
					getPreRotateParams().setThumbnail(data.getThumbnail());

					resultReady = true;
				}				
			} else if (mode == RecognizeMode.PRE_ROTATE) {
				// The task is non-null here because PRE_ROTATE is queued only when it is.
				// Readiness comes here only when no second rotate follows.
				if (!getRecognizeTask().needsPreviousRotate()) {
					resultReady = true;
				}
			}
		}
		
		@Override
		public void onError(Exception e) {
			// A scan failure shows the error and then cancels the screen.
			errorHandler.showError(RecognizeActivity.this, e,
					new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();		
						}
					});
		}
	};
	
	/**
	 * Called on the handler's thread with the converted card and fetched status, only after
	 * resultReady and only while resumed.
	 */
	abstract protected void onRecognized(Card theBcmCard, UserStatus userStatus);

	/**
	 * （再）撮影された画像について処理を行う。 画像の取得、OCRサーバへのアップロード、ログインまでを連続して行う。 処理が正常終了したら、画像の向きによってトリミングなどを行う。
	 * @param bitmapImage 
	 * @param originalImage 
	 */
	protected void processCardImage(final byte originalImage[], final Bitmap bitmapImage) {
		final UploadCardImageView image = findViewById(R.id.image);
		// Shows the image right away so the animation has it during the upload.
		image.setBitmap(bitmapImage);

		backgroundTask.execute(new BackgroundTask.TaskCallback() {
			private int rotate;

			@Override
			public void onStart() {
				// Language code 1 for Japanese, 2 for any other value; only "english" gets English
				// ordering in convertCard.
				String language = "japanese".equals(settings.getLanguage()) ? "1" : "2";

				ocrTask = new CardOcrRequest(RecognizeActivity.this, Utils.getAppVersionName(RecognizeActivity.this), language, originalImage);

				loginExecutor = new MobileLoginExecutor<>();
			}

			@Override
			public void run() throws ApiException, ConflictException, ConnectionException, ServiceException, BadRequestException,
					NotFoundException, CardException, LicenseException, ServerErrorException, ForbiddenException, UnauthorizedException, ResponseException, ParseException, JSONException, UploadException {
				// OCR and login run in sequence; if OCR throws, login is skipped and userStatus
				// keeps its previous value.
				OCRCard ocrCard = ocrTask.execute();

				// Kept in the callback so onSuccess can pass it to the scan service.
				rotate = ocrCard.getRotate();
				card = convertCard(ocrCard);
				
				// The executor supplies address, version and cookies; the factory only wraps them
				// in a UserStatusRequest.
				userStatus = loginExecutor.execute(settings.createHttpSession(), new RequestFactory<UserStatus>() {
					@Override
					public CsrfRequest<UserStatus> create(InetSocketAddress address, String appVersion,
							List<String> cookies) {
						return new UserStatusRequest(address, appVersion, cookies);
					}
				});
			}

			@Override
			public void onError(Exception exception) {
				errorHandler.showError(RecognizeActivity.this, exception, new Runnable() {
					@Override
					public void run() {
						// After an error the caller gets RESULT_CANCELED with whatever userStatus
						// is held, so it keeps the page unregistered.
						Intent data = new Intent();
						data.putExtra("userStatus", userStatus);
						setResult(RESULT_CANCELED, data);
						finish();
					}
				});
			}

			@Override
			public void onSuccess() {
				// Rotation starts only after both OCR and login succeeded, so card and userStatus
				// are set first.
				sendRotateCommands(rotate);				
			}
		});
	}
	
	/**
	 * Lets subclasses report failures through the same show-then-cancel path.
	 */
	protected void handleError(Exception exception) {
		errorHandler.showError(this, exception,
				new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_CANCELED);
						finish();		
					}
				});
	}

	protected void processCurrentImage() {
		processCardImage(imageService.getFrontImage().getImageData(), imageService.getFrontImage().getBitmap());		
	}	
	
	private Card convertCard(OCRCard ocrCard) {
		Card card = new Card();
		
		boolean english = "english".equals(settings.getLanguage());

		/*
		 * 基本情報
		 */

		card.setLname(ocrCard.getLastName());
		card.setFname(ocrCard.getFirstName());
		card.setLnamer(ocrCard.getLastNameRuby());
		card.setFnamer(ocrCard.getFirstNameRuby());
		card.setCname(ocrCard.getCompany());
		card.setCnamer(ocrCard.getCompanyRuby());
		card.setTitle(ocrCard.getTitle());
		card.setAssign(ocrCard.getDep());

		// English switches language, name order and both address orders to 1; otherwise the Card
		// defaults stay.
		if (english) {
			card.setLanguage(1);
			card.setNameorder(1);
		}

		/*
		 * A面の情報
		 */

		Address address;

		address = card.getAddress1();

		address.setPlace(ocrCard.getPlace_A());
		address.setZip(ocrCard.getZipCode_A());
		address.setAddress1(ocrCard.getRegion_A());
		address.setAddress2(ocrCard.getLocality_A());
		address.setAddress3(ocrCard.getStreet_A());
		address.setAddress4(ocrCard.getBuild_A());

		if (english) {
			address.setAddressOrder(1);
		}

		address.setTel1(ocrCard.getPhone_A());
		address.setTel2(ocrCard.getCellPhone_A());
		address.setTel3(ocrCard.getExtension_A());
		address.setFax(ocrCard.getFax_A());
		address.setEmail(ocrCard.getEmail_A());
		address.setUrl(ocrCard.getUrl_A());
		// Skype is only mapped onto the side A address.
		address.setSkype(ocrCard.getSkype());

		/*
		 * B面の情報
		 */

		address = card.getAddress2();

		address.setPlace(ocrCard.getPlace_B());
		address.setZip(ocrCard.getZipCode_B());
		address.setAddress1(ocrCard.getRegion_B());
		address.setAddress2(ocrCard.getLocality_B());
		address.setAddress3(ocrCard.getStreet_B());
		address.setAddress4(ocrCard.getBuild_B());

		if (english) {
			address.setAddressOrder(1);
		}

		address.setTel1(ocrCard.getPhone_B());
		address.setTel2(ocrCard.getCellPhone_B());
		address.setTel3(ocrCard.getExtension_B());
		address.setFax(ocrCard.getFax_B());
		address.setEmail(ocrCard.getEmail_B());
		address.setUrl(ocrCard.getUrl_B());

		return card;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// ErrorHandler sees every result before the request codes below are checked.
		errorHandler.handleActivityResult(requestCode, resultCode, data);

		// A retry reruns the whole upload and login on the front image.
		if (requestCode == ErrorHandler.REQUEST_RETRY) {
			processCurrentImage();
		} else if (requestCode == 1) {
			// Success forwards userStatus with registered=true. Any other outcome still returns
			// RESULT_OK, but with no extras, and both paths finish.
			if (resultCode == RESULT_OK) {
				UserStatus userStatus = data.getParcelableExtra("userStatus");

				data = new Intent();
				data.putExtra("userStatus", userStatus);
				data.putExtra("registered", true);

				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_OK);
			}

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Stops both loop runnables without calling super, so back does not close the screen.
		handler.removeCallbacks(cloudAnimation);
		handler.removeCallbacks(textAnimation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recognize);

		backgroundTask.onStop();

		/*
		 * アニメーション初期化処理
		 */

		Bitmap cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rcg_cloud);
		CloudView cloudView = findViewById(R.id.cloud);
		cloudView.setBitmap(cloudBitmap);

		settings = new AppPreferences(this);
		// Shows a sample card so the animation can be drawn without a real capture.
		if (getIntent().getBooleanExtra("drawTest", false)) {
			drawTest = true;
			
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sample_card_image);
			UploadCardImageView imageView = findViewById(R.id.image);
			imageView.setBitmap(defaultBitmap);
		}
	
		/*
		 * ScanClipService: 読み取り処理を行うスレッド。結果はコールバックインターフェースに発行される。
		 */
		
		Intent intent = new Intent(this, ImageHolderService.class);
		// Starting the service keeps it alive on its own; the bind with flag 0 only connects to
		// it.
		startService(intent);

		bindService(intent, imageConnection, 0);
		
		// A missing extra leaves the task null, which means single-page handling and a hidden
		// counter.
		recognizeTask = getIntent().getParcelableExtra("scannerRecognizeTask");
		
		showProgress(recognizeTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		backgroundTask.cancel();
		// Ends the animation loop and a pending finish, which would touch this destroyed screen.
		handler.removeCallbacksAndMessages(null);

		if (ocrTask != null) {
			ocrTask.cancel();
			ocrTask = null;
		}

		// A non-null scanService means the scan connection is bound and registered.
		if (scanService != null) {
			scanService.unregisterCallback(scanTaskId);

			unbindService(scanConnection);
		}

		if (loginExecutor != null) {
			loginExecutor.cancel();
			loginExecutor = null;
		}
		
		// A non-null imageService means the image connection is bound.
		if (imageService != null) {
			unbindService(imageConnection);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Read when the delayed finish runs to choose between onRecognized and cancelling.
		resumed = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Any first call counts, whether focus is gained or lost, and later calls are ignored.
		if (!windowFocused) {
			windowFocused = true;

			startRecognitionIfReady();
		}
	}
}
