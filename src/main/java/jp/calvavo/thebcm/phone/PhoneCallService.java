/*
 * Handles phone-state start commands. When a call rings and login cookies are stored, it searches
 * the user's cards for the calling number on a background task, then shared cards if sharing is
 * enabled. A match is shown at once as an overlay, when overlay drawing is allowed, and as a
 * notification after the card image downloads; no match gives a not-found overlay. The ringing
 * flag is shared between the tasks: off-hook or idle clears it and hides both displays, and
 * results that arrive after that are dropped.
 */
package jp.calvavo.thebcm.phone;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import app.common.AnalyticsHandler;
import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.Utils;

import app.db.AppPreferences;

import api.request.AdvSearchSync;
import api.request.CardImageRequest;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.CardList;
import jp.calvavo.thebcm.data.SearchParamAdv;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.detail.DetailActivity;

import org.json.JSONException;

import upload.UploadException;

import drawer.SearchStatus;
import drawer.NotificationCallDrawer;
import drawer.PhoneCallDrawer;

/**
 * 着信を受け取るためのバックグラウンド処理
 */
public class PhoneCallService extends Service
{
	private BackgroundTask asyncRunner = new AsyncTaskRunner();
	private PhoneCallDrawer callNotifier = new NotificationCallDrawer();
	/**
	 * Prepared and released only when overlay permission is held at that moment.
	 */
	private PhoneCallDrawer overlayDrawer = new WindowPhoneCallDrawer();
	private AppPreferences preferences;
	private AnalyticsHandler analytics = new AnalyticsHandler();
	/**
	 * Set when ringing starts and cleared on off-hook or idle; both onSuccess callbacks check it
	 * before showing anything.
	 */
	private boolean ringing = false;

	/**
	 * オーバーレイの権限が付与されているか
	 */
	private boolean hasOverlayPermission()
	{
		return Utils.canDrawOverlays(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Start-only service; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		asyncRunner.onStop();
		preferences = new AppPreferences(this);
		callNotifier.prepare(this);

		// オーバーレイの権限がある場合のみ登録
		if (hasOverlayPermission()) {
			overlayDrawer.prepare(this);
		}
		analytics.init(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		callNotifier.release(this);

		// オーバーレイの権限がある場合のみ登録解除
		if (hasOverlayPermission()) {
			overlayDrawer.release(this);
		}
		asyncRunner.cancel();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The "state" and "number" extras are filled by PhoneStateBroadcastReceiver.
		String state = intent.getStringExtra("state");
		final String number = intent.getStringExtra("number");
		// A search needs the ringing state, a number, and stored login cookies; any other state
		// leaves the displays as they are.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null && preferences.getStoredCookies() != null) {
			ringing = true;
			asyncRunner.execute(new BackgroundTask.TaskCallback()
			{
				private AdvSearchSync searcher = new AdvSearchSync();
				private AdvSearchSync sharedSearcher = new AdvSearchSync();
				private Card card;
				private SyncData syncData;
				// Stays null unless the match came from the shared search, and DetailActivity's
				// shared flag is derived from it.
				private String owner = null;

				@Override
				public void onStart()
				{
				}

				@Override
				public void onSuccess()
				{
					// 着信表示
					if (ringing) {
						if (card != null) {
							// The overlay appears right away, while the notification waits for the
							// image download started by showCallerImage.
							if (hasOverlayPermission())
								overlayDrawer.show(PhoneCallService.this, SearchStatus.FOUND, number, card, owner, null, null);
							showCallerImage(number, syncData, card, owner);
							analytics.logPhoneReceive(true);
						} else {
							if (hasOverlayPermission()) {
								overlayDrawer.show(PhoneCallService.this, SearchStatus.NOT_FOUND, number, null, null, null, null);
							}
							analytics.logPhoneReceive(false);
						}
					}
				}

				@Override
				public void onError(Exception e)
				{
					String message;
					if (e instanceof ConnectionException) {
						message = getString(R.string.error_connection);
					} else if (e instanceof UnauthorizedException) {
						message = getString(R.string.error_authentication);
					} else {
						message = getString(R.string.error_unknown);
					}
				}

				@Override
				public void run() throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException,
						UnauthorizedException, ParseException, JSONException, UploadException
				{
					// Only the first card is needed, so the result count is 1.
					SearchParamAdv params = new SearchParamAdv();
					// 電話番号で検索
					params.setResultcount(1);
					params.setSharemode(false);
					params.setQuery_tel(number);

					CardList result = searcher.execute(params, preferences.createHttpSession());
					List<Card> cards = result.getCardlist();
					// A match among the user's own cards returns before the shared search, leaving
					// owner null.
					if (cards.size() >= 1) {
						card = cards.get(0);
						syncData = result.getSyncData(card.getSync_id());
						return;
					}

					// Example: a number found only among shared cards sets owner to the owner
					// username in that card's sync data.
					if (preferences.isShareEnabled()) {
						// 共有を含む検索を行って取得する
						params.setSharemode(true);
						result = sharedSearcher.execute(params, preferences.createHttpSession());
						cards = result.getCardlist();
						if (cards.size() >= 1) {
							card = cards.get(0);
							syncData = result.getSyncData(card.getSync_id());
							owner = syncData.getOwner_username();
						}
					}
				}
			});
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) || TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			ringing = false;

			// 通知を消す
			callNotifier.hide(this);
			// Both displays are hidden whether the call was answered or ended.
			if (hasOverlayPermission())
				overlayDrawer.hide(this);
		}

		// With START_NOT_STICKY the system does not recreate the service after killing it unless
		// start commands are pending.
		return START_NOT_STICKY;
	}

	/**
	 * 名刺の画像を取得して通知を表示する
	 *
	 * @param number 着信番号
	 * @param syncData 同期データ
	 * @param card 名刺
	 * @param ownerUsername 共有元のユーザー名
	 */
	private void showCallerImage(String number, SyncData syncData, Card card, String ownerUsername)
	{
		asyncRunner.execute(new BackgroundTask.TaskCallback()
		{
			private MobileLoginExecutor<byte[]> imageLoader = new MobileLoginExecutor<byte[]>();
			private Bitmap image;

			@Override
			public void onStart()
			{
				// A 1x1 placeholder, so the notification still gets an image if the download or
				// decode fails.
				image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}

			@Override
			public void onSuccess()
			{
				// A call answered or ended during the download has already dismissed the caller.
				if (!ringing) {
					return;
				}
				// 詳細画面のインテント
				Intent intent = DetailActivity.createIntent(PhoneCallService.this, ownerUsername != null, syncData, true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 通知を表示
				callNotifier.show(PhoneCallService.this, SearchStatus.FOUND, number, card, ownerUsername, image, intent);
			}

			@Override
			public void onError(Exception e)
			{
			}

			@Override
			public void run()
			{
				try {
					byte[] data = imageLoader.execute(preferences.createHttpSession(), new RequestFactory<byte[]>()
					{
						@Override
						public CsrfRequest<byte[]> create(InetSocketAddress address, String userAgent, List<String> oldCookies)
						{
							// Requests the image for the matched card's sync id.
							return new CardImageRequest(address, userAgent, oldCookies, card.getSync_id(), "image", 1);
						}
					});

					// Null data leaves the placeholder in place.
					if (data != null) {
						Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length);

						final float maxImageSize = 1080f;
						// Example: 2160x1440 gives min(0.5, 0.75) = 0.5 and scales to 1080x720;
						// 800x600 is used as is. Filtering smooths the downscale.
						if (temp.getWidth() > maxImageSize || temp.getHeight() > maxImageSize) {
							float scaleX = maxImageSize / temp.getWidth();
							float scaleY = maxImageSize / temp.getHeight();
							float scale = Math.min(scaleX, scaleY);
							image = Bitmap.createBitmap((int) (temp.getWidth() * scale), (int) (temp.getHeight() * scale),
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(image);
							Rect srcRect = new Rect();
							RectF dstRect = new RectF();
							srcRect.left = 0;
							srcRect.top = 0;
							srcRect.right = temp.getWidth();
							srcRect.bottom = temp.getHeight();
							dstRect.left = 0;
							dstRect.top = 0;
							dstRect.right = image.getWidth();
							dstRect.bottom = image.getHeight();
							Paint paint = new Paint();
							paint.setFilterBitmap(true);
							canvas.drawBitmap(temp, srcRect, dstRect, paint);
						} else {
							image = temp;
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
