/*
 * Base for the task runners: it holds a running flag set around each execution, a one-way
 * cancelled flag that subclasses check before reporting, and an optional progress view. Callers
 * attach the view with showProgress or showProgressWithColor and then toggle it with
 * setProgressVisible.
 */
package app.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import jp.calvavo.thebcm.R;

public abstract class BackgroundTask {
    private boolean running = false;
    /**
     * Never cleared once set, so a cancelled task object stays silent for every later execute.
     */
    private boolean cancelled = false;
    private View progressView;

    protected void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public void onStop() {
    }

    /**
     * Inflates the progress layout into the activity's progress_frame and leaves it hidden;
     * without that container progressView stays null and setProgressVisible does nothing. Each
     * call adds another view and keeps only the latest.
     */
    public void showProgress(final Activity activity) {
        final ViewGroup layout = activity.findViewById(R.id.progress_frame);
        if (layout != null) {
            progressView = activity.getLayoutInflater().inflate(R.layout.progress, null);
            layout.addView(progressView);
            progressView.setVisibility(View.GONE);
        }
    }

    public void showProgressWithColor(final Activity activity, int colorId) {
        final ViewGroup layout = activity.findViewById(R.id.progress_frame);
        if (layout != null) {
            progressView = activity.getLayoutInflater().inflate(R.layout.progress, null);
            progressView.setBackgroundColor(activity.getResources().getColor(colorId));
            layout.addView(progressView);
            progressView.setVisibility(View.GONE);
        }
    }

    public void setProgressVisible(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * AsyncTaskRunner and HandlerTask call onStart synchronously, run the work off the calling
     * thread, and report onSuccess or onError on the main thread unless cancelled.
     */
    public abstract void execute(TaskCallback callback);

    public interface TaskCallback {

        void onStart();

        // Both runners catch every Exception and hand it to onError.
        void run() throws Exception;

        void onSuccess();

        void onError(Exception ex);
    }
}
