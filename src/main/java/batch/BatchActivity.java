/*
 * Base activity that syncs the cards passed in its launching intent one at a time on an
 * AsyncTaskRunner and returns the number that succeeded to its caller. Subclasses supply initSync,
 * syncCard and onSyncError, and SyncCallback drives them. Back presses are ignored while it runs.
 */
package batch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.SyncDataCard;

import api.exception.CardJsonParser;
import error.ErrorHandler;

import org.json.JSONException;

import upload.UploadException;

public abstract class BatchActivity extends AppCompatActivity {
    BackgroundTask progress = new AsyncTaskRunner();
    ErrorHandler errorHandler = new ErrorHandler();
    List<SyncDataCard> cards;
    /**
     * Position and init flag live on the activity, and one callback (with its count) serves every
     * run, so a rerun from onActivityResult resumes at the card that failed instead of starting over.
     */
    int cardIndex = 0;
    boolean initialized = false;
    private final SyncCallback syncCallback = new SyncCallback(this);

    /**
     * The result is RESULT_OK when at least one card synced and RESULT_CANCELED otherwise, with
     * the number under "count". Zero transitions make the close immediate.
     */
    final void finishWithCount(int successCount) {
        final Intent intent = new Intent();
        intent.putExtra("count", successCount);

        int resultCode = successCount >= 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);
        ButterKnife.bind(this);
        progress.showProgressWithColor(this, android.R.color.transparent);

        final Intent intent = getIntent();
        cards = intent.getParcelableArrayListExtra("syncDataCardList");

        startSync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        errorHandler.handleActivityResult(requestCode, resultCode, data);
        // ErrorHandler sees every result first, and only REQUEST_RETRY reruns the sync.
        if (requestCode == ErrorHandler.REQUEST_RETRY) {
            startSync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes the pending AsyncTask skip onSuccess and onError, so no finish call or
        // error dialog reaches a destroyed activity.
        progress.cancel();
    }

    private void startSync() {
        progress.execute(syncCallback);
    }

    /**
     * Called once, before the first card, with the total card count.
     */
    protected abstract void initSync(int count) throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, InterruptedException, ParseException, CardJsonParser, JSONException, UploadException;

    /**
     * Called on the background thread once per card, in list order.
     */
    protected abstract void syncCard(SyncDataCard card) throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, InterruptedException, ParseException, CardJsonParser, JSONException, UploadException;

    /**
     * Returns true when the subclass has dealt with the error itself, and false to let
     * ErrorHandler show it. Running finish closes the activity with the success count at that
     * moment.
     */
    protected abstract boolean onSyncError(Exception ex, Runnable finish);
}
