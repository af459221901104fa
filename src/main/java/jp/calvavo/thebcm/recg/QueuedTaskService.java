/*
 * Subclasses supply process(). enqueue posts each call to one HandlerThread, so tasks run one at a
 * time in the order submitted, and it posts the result or the exception back through mainHandler
 * to the callback registered under the given id. Callbacks are keyed by random ids from
 * registerCallback, so several screens can share one service, and results for an unregistered id
 * are dropped. pendingTasks counts tasks that have been posted but not yet reported, and
 * enqueueIfIdle uses it.
 */
package jp.calvavo.thebcm.recg;

import android.app.Service;
import android.os.Handler;
import android.os.HandlerThread;

import imaging.ImageProcessingException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs process() on one background thread, in order, and delivers each result on the thread that
 * created the service.
 */
abstract public class QueuedTaskService<Params, Result> extends Service {

	/*
	 * コールバックインターフェース
	 */

	static public interface ResultCallback<Result> {
		void onSuccess(Result data);
		void onError(Exception e);
	}
	
	/*
	 * タスク機能
	 */

	private Handler mainHandler = new Handler();
	private HandlerThread workerThread = new HandlerThread("ScanClip");
	/**
	 * Null until onCreate creates it, so enqueue works only after the service has been created.
	 */
	private Handler workerHandler;
	/**
	 * The count is only consistent when enqueue is called on the main thread, because it is
	 * decremented on mainHandler without synchronization.
	 */
	private int pendingTasks = 0;
	private Map<String, ResultCallback<Result>> callbacks = new HashMap<String, ResultCallback<Result>>();

	public abstract Result process(Params params) throws SQLException, ImageProcessingException;

	/*
	 * タスク実行。ただし、処理中は実行しない版
	 */

	public void enqueueIfIdle(final String callbackId, final Params params) {
		// While any task is pending, the request is dropped, not queued.
		if (pendingTasks < 1) {
			enqueue(callbackId, params);
		}
	}

	/*
	 * タスク実行。結果は登録済みのコールバックに通知する。
	 */

	public void enqueue(final String callbackId, final Params params) {
		pendingTasks++;

		// The catch takes any Exception from process, not only the two declared ones. Each path
		// posts exactly one runnable, so every task that runs lowers pendingTasks exactly once.
		workerHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					final Result result = process(params);

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The count is decremented even when no callback is registered, and
							// the result is then discarded.
							pendingTasks--;
							if (callbacks.containsKey(callbackId)) {
								callbacks.get(callbackId).onSuccess(result);
							}
						}
					});
					return;
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							pendingTasks--;
							if (callbacks.containsKey(callbackId)) {
								callbacks.get(callbackId).onError(e);
							}
						}
					});
				}
			}
		});
	}

	/*
	 * コールバックインターフェースの登録・削除。（アクティビティに対応）
	 */

	public String registerCallback(ResultCallback<Result> callback) {
		// A random UUID gives each registration its own id, so registering the same callback twice
		// yields two ids.
		String callbackId = UUID.randomUUID().toString();

		callbacks.put(callbackId, callback);

		return callbackId;
	}

	public void unregisterCallback(String callbackId) {
		// Removing an unknown id does nothing. Tasks already queued under a removed id still run,
		// but their results are discarded.
		callbacks.remove(callbackId);
	}
	
	/*
	 * サービス初期化など
	 */

	@Override
	public void onCreate() {
		super.onCreate();

		// The thread must be started before getLooper() is used.
		workerThread.start();

		workerHandler = new Handler(workerThread.getLooper());
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				// setThreadPriority without a thread id applies to the calling thread, so it is
				// posted to run on the worker itself.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// quit() drops tasks that have not started. Their callbacks never fire and pendingTasks is
		// not decremented.
		workerThread.quit();
	}
}
