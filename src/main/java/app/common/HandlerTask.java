/*
 * Runs a TaskCallback on a dedicated HandlerThread and posts the outcome back through a Handler
 * bound to the thread that built the task. The worker is created only by startWorkerThread, which
 * showProgress, showProgressWithColor and onStop call, so one of them must come before execute or
 * backgroundHandler is null. Each of those calls replaces the worker with a fresh thread.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class HandlerTask extends BackgroundTask {
    private HandlerThread workerThread;
    private Handler backgroundHandler;
    private Handler mainHandler;

    /**
     * Handler() binds to the current thread's Looper, so the task must be constructed on a thread
     * that has one, normally the main thread.
     */
    public HandlerTask() {
        mainHandler = new Handler();
    }

    private void startWorkerThread() {
        // A worker started earlier ends once the work already queued on it has run.
        if (workerThread != null) {
            workerThread.quitSafely();
        }
        workerThread = new HandlerThread("Worker");
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void execute(final TaskCallback callback) {
        setRunning(true);
        callback.onStart();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Exception exception = null;
                try {
                    callback.run();
                } catch (Exception ex) {
                    exception = ex;
                }
                final Exception finalError = exception;
                // The outcome hops back to mainHandler's thread so onSuccess and onError can touch
                // views; the cancel check happens there, after the work has finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setRunning(false);
                        if (!isCancelled()) {
                            if (finalError == null) {
                                callback.onSuccess();
                            } else {
                                callback.onError(finalError);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStop() {
        startWorkerThread();
        super.onStop();
    }

    @Override
    public void showProgress(Activity activity) {
        startWorkerThread();
        super.showProgress(activity);
    }

    @Override
    public void showProgressWithColor(Activity activity, int colorId) {
        startWorkerThread();
        super.showProgressWithColor(activity, colorId);
    }

    /**
     * quit drops messages still queued on the worker. Work already running continues, but the
     * cancelled flag suppresses the result it posts.
     */
    @Override
    public void cancel() {
        super.cancel();
        workerThread.quit();
    }
}
