/*
 * Logs every error, maps it through an instanceof chain to a message string and picks one of two
 * ways to show it. Only one Runnable is kept for the retry screen, in an instance field, so the
 * same ErrorHandler must receive the activity result belonging to the error it started; a second
 * retryable error before that result replaces the first Runnable.
 */
package error;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.CardJsonParser;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.ServiceException;
import app.common.Utils;
import app.error.ImageException;
import app.error.NoContactsException;
import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.error.ErrorActivity;
import scanner.ScannerException;
import upload.UploadException;

/**
 * Tells the user about a failed action.
 * <p>
 * Errors that may go away by trying again (no connection, server error) open ErrorActivity for
 * request code 2001 with a retry button; the calling activity hands its results to
 * {@link #handleActivityResult} and runs the failed action again on 2001 with RESULT_OK. Every
 * other error is shown in a dialog, and the given Runnable (may be null) runs when the dialog
 * closes.
 */
public class ErrorHandler {
    /** Request code of the retry screen. */
    public static final int REQUEST_RETRY = 2001;

    /** What the caller gave for the error now shown on the retry screen. */
    private Runnable pendingOnClosed;

    /**
     * Shows the error with nothing to run afterwards.
     */
    public void showError(Activity activity, Exception e) {
        showError(activity, e, null);
    }

    public void showError(final Activity activity, Exception e, final Runnable onClosed) {
        // Logging comes before the finishing check, so errors are recorded even when nothing is
        // shown.
        Utils.logError(e);
        // A finishing activity gets no dialog or retry screen, and onClosed then never runs.
        if (activity.isFinishing()) {
            return;
        }
        String message = getMessage(activity, e);

        if (isRetryable(e)) {
            // Overwrites any Runnable still waiting from an earlier retry screen.
            pendingOnClosed = onClosed;
            Intent intent = new Intent(activity, ErrorActivity.class);
            // The screen gets the message and the retry label as extras under the keys "message"
            // and "button".
            intent.putExtra("message", message);
            intent.putExtra("button", activity.getString(R.string.error_msg_retry));
            activity.startActivityForResult(intent, REQUEST_RETRY);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error_title);
        builder.setMessage(message);
        // A null listener lets the OK button just close the dialog; the dismiss listener below
        // does the work.
        builder.setPositiveButton(android.R.string.ok, null);
        // Runs once however the dialog is closed (button or back).
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        builder.show();
    }

    /**
     * The retry screen came back. With RESULT_OK the caller retries, so the pending Runnable is
     * dropped; otherwise the user gave up and the Runnable runs as after a dialog.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so an activity can pass all of its results
        // here.
        if (requestCode != REQUEST_RETRY) {
            return;
        }
        // The field is cleared before the Runnable runs, so a Runnable that shows another
        // retryable error sets a fresh pending value that is not then lost.
        Runnable onClosed = pendingOnClosed;
        pendingOnClosed = null;
        if (resultCode != Activity.RESULT_OK && onClosed != null) {
            onClosed.run();
        }
    }

    private static boolean isRetryable(Exception e) {
        return e instanceof ConnectionException || e instanceof ServerErrorException;
    }

    private static String getMessage(Activity activity, Exception e) {
        int id;
        // NetworkException gets the same text as ConnectionException but, not being retryable,
        // appears in a dialog.
        if (e instanceof ConnectionException || e instanceof NetworkException) {
            id = R.string.error_connection;
        } else if (e instanceof ServerErrorException) {
            id = R.string.error_msg_server;
        } else if (e instanceof UnauthorizedException) {
            id = R.string.error_authentication;
        } else if (e instanceof ServiceException) {
            // Maintenance: the server's announce text.
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                return e.getMessage();
            }
            // A null or empty server text falls back to the generic maintenance message.
            id = R.string.error_msg_maintenance;
        } else if (e instanceof LicenseException) {
            id = R.string.error_msg_license;
        } else if (e instanceof CardJsonParser) {
            id = R.string.message_detail_correct_count;
        } else if (e instanceof ForbiddenException) {
            id = R.string.error_msg_forbidden;
        } else if (e instanceof ConflictException) {
            id = R.string.error_msg_conflict;
        } else if (e instanceof NotFoundException) {
            id = R.string.error_msg_not_found;
        } else if (e instanceof EmptyTokenException) {
            id = R.string.error_msg_empty_token;
        } else if (e instanceof EmptyEmailException) {
            id = R.string.error_msg_empty_email;
        } else if (e instanceof MacAddressException) {
            id = R.string.error_msg_device_id;
        } else if (e instanceof ScannerAppException) {
            id = R.string.error_msg_scanner_app;
        } else if (e instanceof ScannerException) {
            id = R.string.error_msg_scanner_address;
        } else if (e instanceof NoContactsException) {
            id = R.string.error_msg_no_contacts;
        } else if (e instanceof ImageException) {
            id = R.string.error_msg_image;
        } else if (e instanceof UploadException) {
            id = R.string.error_msg_upload;
        } else {
            id = R.string.error_unknown;
        }
        return activity.getString(id);
    }
}
