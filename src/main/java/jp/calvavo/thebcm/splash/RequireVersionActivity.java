/*
 * Gates app start on a server version check. onCreate calls checkVersion, which builds version,
 * ping and announcement requests from one HTTP session and hands them to the loader. The callback
 * then takes one of three paths: it finishes with RESULT_OK, shows a non-cancelable update dialog,
 * or passes the error to ErrorHandler, whose retry result re-enters checkVersion through
 * onActivityResult. The three request fields are shared by checkVersion, the task and onDestroy,
 * which cancels whichever exist. The up-to-date path is the only one that calls setResult, so
 * every other exit leaves the caller with RESULT_CANCELED.
 */
package jp.calvavo.thebcm.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import api.request.AnnounceRequest;
import api.request.PingRequest;
import api.request.RequestContext;
import api.request.RequireVersionRequest;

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

import jp.calvavo.thebcm.R;
import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.db.AppPreferences;

import error.ErrorHandler;

import org.json.JSONException;

import upload.UploadException;

public class RequireVersionActivity extends AppCompatActivity {

    /**
     * Runs each TaskCallback handed to execute, with run followed by onSuccess or onError;
     * onDestroy cancels it.
     */
    private BackgroundTask loader = new AsyncTaskRunner();

    private AppPreferences settings;

    private ErrorHandler errorHandler = new ErrorHandler();

    private PingRequest statusChecker;
    private AnnounceRequest maintenanceInfo;
    /**
     * Null until checkVersion runs; the null checks in onDestroy rely on this for all three
     * request fields.
     */
    private RequireVersionRequest latestVersionChecker = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loader.onStop();
        Intent intent = getIntent();
        // Defaults to true, so a launch without the extra, as from SplashActivity, keeps the logo
        // and mdc views shown; false hides both.
        boolean isSplash = intent.getBooleanExtra("splash", true);
        if (!isSplash) {
            findViewById(R.id.logo).setVisibility(View.GONE);
            findViewById(R.id.mdc).setVisibility(View.GONE);
        }
        settings = new AppPreferences(this);
        checkVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is cancelled only if checkVersion has created it; a retry replaces the
        // fields, so only the latest set is cancelled here.
        if (latestVersionChecker != null) {
            latestVersionChecker.cancel();
        }

        if (statusChecker != null) {
            statusChecker.cancel();
        }

        if (maintenanceInfo != null) {
            maintenanceInfo.cancel();
        }

        loader.cancel();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ErrorHandler sees every result first; only a confirmed retry restarts the check from
        // here.
        errorHandler.handleActivityResult(requestCode, resultCode, data);
        // retry the version check
        if (requestCode == ErrorHandler.REQUEST_RETRY && resultCode == RESULT_OK) {
            checkVersion();
        }
    }

    private void openMarketPage() {
        Intent marketPageIntent = new Intent(Intent.ACTION_VIEW);
        marketPageIntent.setData(Uri.parse("market://details?id=com.example.app"));
        startActivity(marketPageIntent);
    }

    private void checkVersion() {
        // One session supplies the address and user agent for all three requests. Fresh request
        // objects are built on every call, including retries.
        RequestContext session = settings.createHttpSession();
        latestVersionChecker = new RequireVersionRequest(session.getAddress(), session.getUserAgent());
        statusChecker = new PingRequest(session.getAddress(), session.getUserAgent());
        maintenanceInfo = new AnnounceRequest(session.getAddress(), session.getUserAgent());
        // The session's user-agent string is what onSuccess compares against the server's latest
        // version.
        final String appVersion = session.getUserAgent();
        loader.execute(new BackgroundTask.TaskCallback() {

            // Written by run, read by onSuccess.
            private String latestVersion;

            @Override public void onStart() {
            }

            @Override public void run() throws ApiException, ConflictException, ConnectionException, ForbiddenException,
                    BadRequestException, MaintenanceException, NotFoundException, CardException, LicenseException, ServerErrorException,
                    UnauthorizedException, ResponseException, ParseException, JSONException, UploadException {
                // A failed version request is checked with a ping. Only MAINTENANCE replaces the
                // error, with the announcement text; RUNNING or any other status rethrows the
                // original. An exception from the ping itself propagates in place of versionError.
                try {
                    latestVersion = latestVersionChecker.execute();
                } catch (Exception versionError) {
                    PingRequest.ServerStatus status = statusChecker.execute();
                    if (status == PingRequest.ServerStatus.RUNNING) {
                        throw versionError;
                    } else if (status == PingRequest.ServerStatus.MAINTENANCE) {
                        String message;
                        try {
                            message = maintenanceInfo.execute();
                        } catch (Exception e) {
                            throw versionError;
                        }
                        throw new MaintenanceException(message);
                    } else {
                        throw versionError;
                    }
                }
            }

            @Override public void onSuccess() {
                // Compared part by part, numbers as numbers: the dialog appears only when
                // appVersion is older than latestVersion (1.9.0 before 1.10.0).
                if (compareVersions(appVersion, latestVersion) < 0) {
                    showUpdateDialog();
                } else {
                    // RESULT_OK is the only result that lets SplashActivity continue to the next
                    // screen.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override public void onError(Exception e) {
                // When ErrorHandler runs this Runnable, the activity finishes without setResult,
                // so SplashActivity closes instead of moving on.
                errorHandler.showError(RequireVersionActivity.this, e, new Runnable() {

                    @Override public void run() {
                        finish();
                    }

                });
            }
        });
    }

    /** Dot-separated parts, a missing part counting as 0; parts that are not both numbers compare as text. */
    private static int compareVersions(String a, String b) {
        // Trace: "1.2" against "1.2.0" pads the first with "0" and returns 0. "1.2b" against
        // "1.2a" is not all digits, so String.compareTo gives a positive value.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger keeps digit runs longer than an int or long from overflowing.
            int c = p.matches("\\d+") && q.matches("\\d+") ? new java.math.BigInteger(p).compareTo(new java.math.BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_update);
        builder.setMessage(R.string.message_update);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                // Finishes without setResult, so SplashActivity also ends rather than opening the
                // next screen.
                openMarketPage();
                finish();
            }
        });
        // Back and touches outside don't dismiss the dialog, which leaves the update button as its
        // exit.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true only for the search key, consuming it; every other key goes to the
                // dialog's default handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        builder.show();
    }
}
