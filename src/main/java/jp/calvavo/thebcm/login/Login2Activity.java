/*
 * Logs in with the mobile token from the launching intent, saves the session and opens the home
 * screen. When stored cookies already exist, it opens the home screen straight away. The login
 * runs in a BackgroundTask. If the login fails with anything but UnauthorizedException, the task
 * pings the server, and if the server reports maintenance it throws a MaintenanceException
 * carrying the announcement text. Errors go to ErrorHandler, whose retry result runs the login
 * again. The home screen's result decides what this activity returns before it finishes.
 */
package jp.calvavo.thebcm.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;

import api.request.AnnounceRequest;
import api.request.MobileLoginRequest;
import api.request.PingRequest;
import api.request.RequestContext;

import app.db.AppPreferences;

import api.exception.NotFoundException;
import api.exception.ApiException;
import api.exception.ConflictException;
import api.exception.ConnectionException;
import api.exception.ForbiddenException;
import api.exception.BadRequestException;
import api.exception.MaintenanceException;
import api.exception.CardException;
import api.exception.LicenseException;
import api.exception.ServerErrorException;
import api.exception.UnauthorizedException;
import api.exception.ResponseException;

import error.NetworkException;
import error.ErrorHandler;
import error.MacAddressException;

import upload.UploadException;

import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.home.HomeActivity;

import org.json.JSONException;

public class Login2Activity extends AppCompatActivity {
	private BackgroundTask loginTask = new AsyncTaskRunner();
	private MobileLoginRequest loginRequest;
	private PingRequest statusRequest;
	private AnnounceRequest maintenanceRequest;
	private ErrorHandler errorHandler = new ErrorHandler();
	private AppPreferences session;

	private void startHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		// Request code 1 is matched in onActivityResult, which finishes this activity when the
		// home screen returns.
		startActivityForResult(intent, 1);
	}

	private void loginWithToken(String token) {
		// 保存済みユニークIDを取得する。ない場合は端末から取得する
		String uniqId = session.getUniqId(); // 保存済みユニークIDを取得
		// With no stored ID the device MAC address is used. If that fails, the error is shown and
		// the activity is finished through the runnable passed with it.
		if (uniqId == null) {
			try {
				uniqId = Utils.getMacAddress(this);
			} catch (MacAddressException e) {
				errorHandler.showError(this, e, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				return;
			}
		}
		String version = Utils.getAppVersionName(this);

		// ログイン情報をセッションに保存する
		session.saveSessionSettings(true, uniqId, token, true);

		// バックグラウンドでHTTP通信を行う。
		RequestContext ctx = session.createHttpSession();
		// All three requests share the address and version; ping and announce are only executed
		// after a login failure.
		loginRequest = new MobileLoginRequest(ctx.getAddress(), version, token, uniqId);
		statusRequest = new PingRequest(ctx.getAddress(), version);
		maintenanceRequest = new AnnounceRequest(ctx.getAddress(), version);

		loginTask.execute(new BackgroundTask.TaskCallback() {
			@Override
			public void onStart() {}

			@Override
			public void run() throws ApiException, ConflictException, ConnectionException, ForbiddenException,
					BadRequestException, MaintenanceException, NotFoundException, CardException, LicenseException,
					ServerErrorException, UnauthorizedException, ResponseException, ParseException, JSONException,
					UploadException {

				try {
					// 通信実行
					List cookies = loginRequest.execute();
					// 成功した場合はセッション情報に追加する
					session.setCookies(cookies);
					return;
				} catch (Exception httpException) {
					// An UnauthorizedException is thrown again at once, without checking the server
					// status.
					if (httpException instanceof UnauthorizedException) {
						// 認証エラー
						throw httpException;
					}

					// 失敗した場合はサーバー状態を確認する
					PingRequest.ServerStatus status = statusRequest.execute();
					// サーバーが稼働中の場合は元の例外を投げる
					if (status == PingRequest.ServerStatus.RUNNING) {
						// A running server means the login failure itself is the cause, so the
						// original exception is reported.
						throw httpException;
					}

					if (status == PingRequest.ServerStatus.MAINTENANCE) {
						// メンテナンスだった場合はサーバーからのメンテナンス情報を取得する
						String msg;
						try {
							// If the announcement cannot be fetched, the login error is reported
							// instead of a maintenance error.
							msg = maintenanceRequest.execute();
						} catch (Exception e) {
							// メンテナンス情報の取得中にエラーになってもログイン失敗の例外を投げる
							throw httpException;
						}
						// メンテナンス情報を例外として通知する
						throw new MaintenanceException(msg);
					}

					// それ以外の場合は元の例外を投げる
					throw httpException;
				}
			}

			@Override
			public void onError(Exception exception) {
				// A connection failure is shown as a NetworkException with no finish callback, so
				// the activity stays open; every other error finishes the activity through its
				// runnable.
				if (exception instanceof ConnectionException) {
					NetworkException e = new NetworkException();
					errorHandler.showError(Login2Activity.this, e);
				} else {
					errorHandler.showError(Login2Activity.this, exception, new Runnable() {
						@Override
						public void run() {
							Login2Activity.this.finish();
						}
					});
				}
			}

			@Override
			public void onSuccess() {
				startHomeActivity();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		errorHandler.handleActivityResult(requestCode, resultCode, data);

		// A non-OK result from the home screen is still returned as RESULT_OK, but with the quit
		// extra set to true; both paths then finish.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
			} else {
				Intent intent = new Intent();
				intent.putExtra("quit", true);
				setResult(RESULT_OK, intent);
			}
			finish();
		} else if (requestCode == ErrorHandler.REQUEST_RETRY) {
			// A retry reuses the token from the intent that started this activity.
			String token = getIntent().getStringExtra("mobileToken");
			loginWithToken(token);
		}
	}

	@Override
	public void onBackPressed() {
		// アクション中は戻ろうとしても何も反応しない
		if (!loginTask.isRunning()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new AppPreferences(this);

		setContentView(R.layout.activity_login2);

		// ButterKnifeによるバインディング
		ButterKnife.bind(this);

		// タスクを初期化
		loginTask.onStop();

		// 以前のログイン状態が存在する場合
		if (session.getStoredCookies() != null) {
			// Home is started only on a fresh start, so recreating the activity does not open a
			// second home screen.
			if (savedInstanceState == null) {
				// ホーム画面を起動する
				startHomeActivity();
			}
			return;
		}

		// 初回のログインの場合
		if (savedInstanceState == null) {
			String token = getIntent().getStringExtra("mobileToken");
			loginWithToken(token);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginTask.cancel();
	}
}
