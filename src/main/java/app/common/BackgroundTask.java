package app.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import g8.ApiException;
import g8.ApiException2;
import g8.AuthException;
import g8.AuthException2;
import g8.AuthException3;
import g8.ApiStatusException;
import g8.BadRequestException;
import g8.CardException;
import g8.ConnectionException;
import g8.LicenseException;
import g8.ResponseException;
import g8.ServiceException;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

import jp.calvavo.thebcm.R;

import l8.CardJsonParser;
import l8.DataException;
import l8.ImageException;
import l8.RecordException;
import l8.StorageException;

import org.json.JSONException;

import u8.UploadException;

import z7.ImageProcessingException;

/**
 * Runs a TaskCallback off the main thread and owns an optional progress overlay.
 */
public abstract class BackgroundTask {
    private boolean running = false;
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
        // One-way: nothing resets it, so once cancelled this instance never delivers onSuccess or
        // onError again.
        cancelled = true;
    }

    public void onStop() {
    }

    public void showProgress(final Activity activity) {
        // Does nothing without a progress_frame in the layout, and setProgressVisible then has no
        // effect. Calling again adds another overlay and drops the reference to the earlier one.
        final ViewGroup layout = (FrameLayout) activity.findViewById(R.id.progress_frame);
        if (layout != null) {
            progressView = activity.getLayoutInflater().inflate(R.layout.progress, null);
            layout.addView(progressView);
            // Starts hidden; the callback's onStart shows it.
            progressView.setVisibility(View.GONE);
        }
    }

    public void showProgressWithColor(final Activity activity, int colorId) {
        final ViewGroup layout = (FrameLayout) activity.findViewById(R.id.progress_frame);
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

    public abstract void execute2(TaskCallback callback);

    /**
     * onStart runs on the calling thread before run, run runs in the background, then exactly one
     * of onSuccess or onError follows on the main thread unless cancelled.
     */
    public interface TaskCallback {

        void onStart();

        void run() throws ApiException, AuthException, ConnectionException, ApiException2, BadRequestException, ServiceException, AuthException2, CardException, LicenseException, ApiStatusException, AuthException3, ResponseException, IOException, InterruptedException, SQLException, ParseException, DataException, CardJsonParser, RecordException, ImageException, StorageException, JSONException, UploadException, ImageProcessingException;

        void onSuccess();

        void onError(Exception ex);
    }
}
