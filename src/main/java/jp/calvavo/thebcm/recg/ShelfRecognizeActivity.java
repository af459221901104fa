/*
 * Registers a recognized card in the background through CardStore while a non-cancelable spinner
 * blocks the screen. On success it returns the updated user status with registered=true to the
 * caller. The callback's onStart gathers rotation parameters and prepares the store, and run then
 * uploads with them, so run depends on onStart having set its fields first. Errors go to
 * handleError and keep the activity open. Back is ignored while the spinner shows.
 */
package jp.calvavo.thebcm.recg;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import app.common.AnalyticsHandler;
import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;

import java.text.ParseException;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.UserStatus;

import api.exception.CardJsonParser;

import org.json.JSONException;

import scan.RecognizeParams;

import store.CardStore;

import upload.UploadException;

/**
 * 認識したカードを非同期で登録し、結果を呼び出し元に返すActivity
 */
public class ShelfRecognizeActivity extends RecognizeActivity {

    private BackgroundTask registerTask = new AsyncTaskRunner();
    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent in onCreate and passed as the first argument to registerCard.
     */
    private boolean correctRequest = false;
    private AnalyticsHandler analytics = new AnalyticsHandler();

    @Override
    protected void onRecognized(final Card card, final UserStatus userStatus) {
        registerTask.execute(new BackgroundTask.TaskCallback() {

            // Created per registration, so each callback works with its own store and parameters.
            private CardStore cardStore = new CardStore();
            private RecognizeParams preRotateParams = null;
            private RecognizeParams rotateParams = null;

            @Override
            public void run() throws ApiException, ConflictException, ForbiddenException,
                    BadRequestException, NotFoundException, CardException,
                    LicenseException, UnauthorizedException, ParseException,
                    CardJsonParser, JSONException, UploadException {
                // Uses rotateParams and preRotateParams filled in onStart; preRotateParams stays
                // null when there is no back page.
                cardStore.registerCard(correctRequest, true, true, card, rotateParams, preRotateParams);
                analytics.logRegisterScanner();
            }

            @Override
            public void onStart() {
                progressDialog.show();
                rotateParams = getRotateParams();
                // Pre-rotate parameters are only gathered when the recognize task reports a back
                // page.
                if (getRecognizeTask().hasBackPage()) {
                    preRotateParams = getPreRotateParams();
                }
                // The store must be initialised with the activity and user status and prepared
                // before run registers the card.
                cardStore.init(ShelfRecognizeActivity.this, userStatus);
                cardStore.prepareUpload();
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                Intent intent = new Intent();
                // Returns the status held by the store after registration, which the caller reads
                // under this key.
                intent.putExtra("userStatus", cardStore.getUserStatus());
                intent.putExtra("registered", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Exception e) {
                // The dialog is dismissed but the activity isn't finished, so the user can retry
                // or leave with back.
                handleError(e);
                progressDialog.dismiss();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while registration is in progress; otherwise the result is marked
        // canceled.
        if (!progressDialog.isShowing()) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerTask.onStop();
        analytics.init(this);

        Intent intent = getIntent();
        correctRequest = intent.getBooleanExtra("correctRequest", false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.message_register));
        // Together with the key listener, this keeps the dialog from being dismissed during
        // registration.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the search key is consumed; returning false lets other keys reach the
                // dialog's default handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any registration still running when the activity is destroyed.
        registerTask.cancel();
    }

}
