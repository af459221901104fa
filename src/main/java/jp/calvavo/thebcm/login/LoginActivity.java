/*
 * Collects a mobile token that is typed in, spoken, or passed in the launching intent, saves it
 * with a device id in preferences, and signs in on a background task before opening the home
 * screen. login() builds three requests on one session address. When login fails with anything
 * other than unauthorized, a status ping decides whether a maintenance announcement replaces the
 * error. setLoading swaps the form and the progress layout, and setUpViews restores the form after
 * each error. If cookies are already stored at creation, the form is skipped, and whatever result
 * the home screen returns finishes this activity.
 */
package jp.calvavo.thebcm.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;
import app.db.AppPreferences;

import api.request.AnnounceRequest;
import api.request.MobileLoginRequest;
import api.request.PingRequest;
import api.request.PingRequest.ServerStatus;
import api.request.RequestContext;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.MaintenanceException;
import api.exception.ResponseException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.home.HomeActivity;

import error.EmptyTokenException;
import error.ErrorHandler;
import error.MacAddressException;
import error.NetworkException;

import org.json.JSONException;

import upload.UploadException;

public class LoginActivity extends AppCompatActivity
{
	/**
	 * Request code for speech recognition; its result is stripped of spaces and normalized in
	 * onActivityResult.
	 */
	protected static final int REQUEST_VOICE = 1001;
	/**
	 * Equals ErrorHandler.REQUEST_RETRY; any result arriving under this code resubmits the token
	 * currently in the field, whatever the result code.
	 */
	protected static final int REQUEST_DETAIL = ErrorHandler.REQUEST_RETRY;

	@BindView(R.id.scroll)
	ScrollView scrollView;
	@BindView(R.id.logo)
	View logoView;
	@BindView(R.id.token)
	TextView tokenView;
	@BindView(R.id.clear)
	View clearButton;
	@BindView(R.id.voice)
	View voiceButton;
	@BindView(R.id.show_next)
	CheckBox showNextCheckBox;
	@BindView(R.id.login)
	Button loginButton;
	@BindView(R.id.link)
	TextView linkView;
	@BindView(R.id.show_next_layout)
	ViewGroup showNextLayout;
	@BindView(R.id.login_layout)
	ViewGroup loginLayout;
	@BindView(R.id.link_layout)
	ViewGroup linkLayout;
	@BindView(R.id.progress_layout)
	ViewGroup progressLayout;

	private ErrorHandler errorHandler = new ErrorHandler();
	private AppPreferences settings;
	/**
	 * One runner carries the login task; onDestroy cancels it.
	 */
	private BackgroundTask loginTask = new AsyncTaskRunner();
	/**
	 * These three requests are rebuilt on every login and stay null until the first one, which is
	 * why onDestroy checks each before cancelling.
	 */
	private MobileLoginRequest loginLoader;
	private AnnounceRequest maintenanceLoader;
	private PingRequest statusLoader;

	/**
	 * 設定に応じて背景色を変更する
	 */
	private void updateBackgroundColor()
	{
		// Called at startup only when the flag is on, and again after each long-press toggle on
		// the logo.
		if (settings.isProxyEnabled()) {
			scrollView.setBackgroundColor(getResources().getColor(R.color.login_mdc));
		} else {
			scrollView.setBackgroundColor(getResources().getColor(R.color.login_background));
		}
	}

	/**
	 * Home画面へ遷移
	 */
	private void openHomeActivity()
	{
		// Request code 1 marks the home screen; onActivityResult finishes this activity when it
		// returns.
		startActivityForResult(new Intent(this, HomeActivity.class), 1);
	}

	/**
	 * ヘルプページを開く
	 */
	private void openTokenHelp()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/products/meisi/mobile_token.html")));
	}

	/**
	 * 音声入力を開始する
	 */
	private void startVoiceRecognition()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The free-form model is used because tokens are not dictionary words.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, REQUEST_VOICE);
	}

	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(tokenView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void submitToken()
	{
		// The normalized token is written back so the field shows exactly what is saved and sent.
		String token = Utils.normalizeAlphanumeric(tokenView.getText().toString());
		tokenView.setText(token);
		// The checkbox becomes isAutoLogin; isQuick is false here, and only the intent path in
		// onCreate passes true.
		login(token, showNextCheckBox.isChecked(), false);
	}

	private void login(String token, boolean isAutoLogin, final boolean isQuick)
	{
		// An empty token, including one that normalizes to empty, shows an error and returns
		// before anything is saved; the callback refocuses the field.
		if (token.length() == 0) {
			errorHandler.showError(this, new EmptyTokenException(), new Runnable()
			{
				@Override
				public void run()
				{
					showTokenKeyboard();
				}
			});
			return;
		}

		// A stored unique id is reused; only when none is stored is the MAC address read, and a
		// read failure aborts the same way an empty token does.
		String macAddress = settings.getUniqId();
		if (macAddress == null) {
			try {
				macAddress = Utils.getMacAddress(this);
			} catch (MacAddressException e) {
				errorHandler.showError(this, e, new Runnable()
				{
					@Override
					public void run()
					{
						showTokenKeyboard();
					}
				});
				return;
			}
		}

		final String userAgent = Utils.getAppVersionName(this);
		// Session settings are saved before the request is sent, so the token and id persist even
		// when login fails.
		settings.saveSessionSettings(isAutoLogin, macAddress, token, isQuick);
		RequestContext session = settings.createHttpSession();

		// All three requests share the session address, and the app version name is sent as the
		// user agent.
		loginLoader = new MobileLoginRequest(session.getAddress(), userAgent, token, macAddress);
		statusLoader = new PingRequest(session.getAddress(), userAgent);
		maintenanceLoader = new AnnounceRequest(session.getAddress(), userAgent);

		loginTask.execute(new BackgroundTask.TaskCallback()
		{
			@Override
			public void onStart()
			{
				setLoading(true);
			}

			@Override
			public void run() throws ApiException, ConflictException, ConnectionException, ForbiddenException, BadRequestException, MaintenanceException, NotFoundException, CardException, LicenseException, ServerErrorException, UnauthorizedException, ResponseException, ParseException, JSONException, UploadException
			{
				try {
					List<String> cookies = loginLoader.execute();
					// Storing the returned cookies is what onCreate later treats as being logged
					// in.
					settings.setCookies(cookies);
				} catch (Exception e) {
					// Unauthorized errors are rethrown without pinging the server.
					if (e instanceof UnauthorizedException) {
						throw e;
					}

					// サーバーのステータスを確認
					ServerStatus status = statusLoader.execute();
					// Example: a connection failure while the ping reports MAINTENANCE becomes a
					// MaintenanceException carrying the announcement text; RUNNING or any other
					// status keeps the original error. If the ping itself throws, that exception
					// propagates instead.
					if (status == ServerStatus.RUNNING) {
						throw e;
					} else if (status == ServerStatus.MAINTENANCE) {
						String message;
						// A failed announcement fetch falls back to the original error rather than
						// a maintenance error with no message.
						try {
							message = maintenanceLoader.execute();
						} catch (Exception ee) {
							throw e;
						}
						throw new MaintenanceException(message);
					} else {
						throw e;
					}
				}
			}

			@Override
			public void onSuccess()
			{
				// The form stays in loading state, because the home screen's result finishes this
				// activity.
				openHomeActivity();
			}

			@Override
			public void onError(Exception e)
			{
				// Connection failures are shown as NetworkException, and setUpViews then brings
				// back the form filled from preferences.
				if (e instanceof ConnectionException) {
					e = new NetworkException();
				}
				errorHandler.showError(LoginActivity.this, e);
				setUpViews();
			}
		});
	}

	/**
	 * トークン入力のキーボードを表示する
	 */
	private void showTokenKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus moves first so that keyboard input goes into the token field.
		tokenView.requestFocus();
		inputManager.showSoftInput(tokenView, 0);
	}

	/**
	 * 読み込み中表示にする
	 *
	 * @param isLoading 読み込み中の場合true
	 */
	private void setLoading(boolean isLoading)
	{
		// true hides every form part and shows only the progress layout; false does the opposite.
		tokenView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		showNextLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		loginLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		linkLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is passed to the error handler first, even those also handled below.
		errorHandler.handleActivityResult(requestCode, resultCode, data);

		// Home returning RESULT_OK is passed on as is; any other result still answers OK but adds
		// quit=true. This activity finishes either way.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else {
				Intent intent = new Intent();
				intent.putExtra("quit", true);
				setResult(RESULT_OK, intent);
			}
			finish();
		} else if (requestCode == REQUEST_DETAIL) {
			submitToken();
		} else if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK) {

			// Only the first hypothesis is used, with spaces dropped before normalizing; for
			// example "ab 12 cd" becomes "ab12cd". An empty list leaves the text empty, which
			// clears the field.
			ArrayList<String> resultTexts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			StringBuffer text = new StringBuffer();
			if (resultTexts.size() >= 1) {
				String spokenText = resultTexts.get(0);
				for (int idx = 0; idx < spokenText.length(); idx++) {
					char ch = spokenText.charAt(idx);
					if (ch != ' ') {
						text.append(ch);
					}
				}
			}
			String token = Utils.normalizeAlphanumeric(text.toString());
			tokenView.setText(token);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		settings = new AppPreferences(this);
		loginTask.onStop();
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);
		Utils.noOp(scrollView);
		// Besides resetting the form, this installs the login and help listeners and opens the
		// keyboard.
		setUpViews();

		// Only beta builds get this toggle; returning true consumes the long press.
		if (Utils.isBetaVersion(this)) {
			logoView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					settings.setProxyEnabled(!settings.isProxyEnabled());
					updateBackgroundColor();
					return true;
				}
			});
			if (settings.isProxyEnabled()) {
				updateBackgroundColor();
			}
		}

		// クリアーボタン
		clearButton.setVisibility(View.GONE);
		// The clear and voice buttons get listeners but start hidden, and nothing here shows them.
		clearButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tokenView.setText("");
			}
		});

		// 音声ボタン
		voiceButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startVoiceRecognition();
			}
		});
		voiceButton.setVisibility(View.GONE);

		// The savedInstanceState checks keep a recreated activity from reopening home or logging
		// in a second time.
		if (settings.getStoredCookies() != null) {
			if (savedInstanceState == null) {
				openHomeActivity();
			}
		} else {
			if (savedInstanceState == null) {
				String mobileToken = getIntent().getStringExtra("mobileToken");
				// A token in the intent logs in at once, with the auto-login and quick flags set.
				if (mobileToken != null) {
					login(mobileToken, true, true);
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (loginLoader != null) {
			loginLoader.cancel();
		}
		if (statusLoader != null) {
			statusLoader.cancel();
		}
		if (maintenanceLoader != null) {
			maintenanceLoader.cancel();
		}
		loginTask.cancel();
	}

	protected void setUpViews()
	{
		setLoading(false);

		// トークン
		if (!settings.isQuickStart()) {
			// The saved token refills the field only when quick start is not set.
			String token = settings.getMobileToken();
			tokenView.setText(token);
		}

		// 次回から自動的にログイン
		showNextCheckBox.setChecked(settings.isShowNext());

		// ログインボタン
		loginButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Submits the token first, then hides the keyboard.
				submitToken();
				hideKeyboard();
			}
		});

		// ヘルプリンク
		linkView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openTokenHelp();
			}
		});

		// Runs after every failed login too, so the keyboard reopens each time the form is
		// restored.
		showTokenKeyboard();
	}
}
