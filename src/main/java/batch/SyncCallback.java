/*
 * Drives a BatchActivity sync. onStart shows the progress overlay, run initializes once and then
 * syncs the remaining cards on the background thread, and onSuccess or onError finishes or reports
 * on the main thread. successCount lives here and carries over into each retry.
 */
package batch;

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

import jp.calvavo.thebcm.data.SyncDataCard;

import api.exception.CardJsonParser;

import org.json.JSONException;

import upload.UploadException;

class SyncCallback implements BackgroundTask.TaskCallback {
    final BatchActivity activity;
    int successCount;

    SyncCallback(BatchActivity activity) {
        this.activity = activity;
        successCount = 0;
    }

    /**
     * The FinishRunnable goes to the subclass first, and to ErrorHandler only when the subclass
     * returns false.
     */
    @Override
    public void onError(Exception ex) {
        FinishRunnable runnable = new FinishRunnable(this);
        boolean handled = activity.onSyncError(ex, runnable);
        if (!handled) {
            activity.errorHandler.showError(activity, ex, runnable);
        }
    }

    @Override
    public void onStart() {
        activity.progress.setProgressVisible(true);
    }

    @Override
    public void onSuccess() {
        activity.finishWithCount(successCount);
    }

    @Override
    public void run() throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, InterruptedException, ParseException, CardJsonParser, JSONException, UploadException {
        // initialized is set only after initSync returns, so a failure inside it repeats
        // initialization on retry.
        if (!activity.initialized) {
            activity.initSync(activity.cards.size());
            activity.initialized = true;
        }
        // With three cards where the second throws ForbiddenException, the loop ends with
        // cardIndex 3 and successCount 2.
        while (activity.cardIndex < activity.cards.size()) {
            final SyncDataCard card = activity.cards.get(activity.cardIndex);
            // ForbiddenException and ConflictException skip this card without counting it; any other
            // exception leaves cardIndex on this card, so a rerun retries it.
            try {
                activity.syncCard(card);
                ++successCount;
            } catch (ForbiddenException ex) {
            } catch (ConflictException ex) {
            }
            ++activity.cardIndex;
        }
    }
}
