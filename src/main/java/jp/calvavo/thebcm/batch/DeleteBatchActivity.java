/*
 * Runs a batch that deletes cards on the server, one request per card, using the hooks of
 * BatchActivity. onCreate creates the preferences and the analytics helper before the base
 * activity starts. syncCard opens an HTTP session from those preferences and has
 * MobileLoginExecutor run a DeleteCardRequest for the card's sync id. This batch needs no setup
 * per run and handles no errors itself.
 */
package jp.calvavo.thebcm.batch;

import android.os.Bundle;

import api.request.CsrfRequest;
import api.request.DeleteCardRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;

import batch.BatchActivity;

import app.common.AnalyticsHandler;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.List;

import jp.calvavo.thebcm.data.SyncDataCard;

import org.json.JSONException;

import app.db.AppPreferences;

import upload.UploadException;

/**
 * 名刺削除のバッチ
 */
public class DeleteBatchActivity extends BatchActivity {

    /**
     * Created in onCreate. It is null before that, so syncCard relies on onCreate having run.
     */
    private AppPreferences preferences;

    private AnalyticsHandler dataLogger = new AnalyticsHandler();

    @Override
    protected void syncCard(final SyncDataCard card) throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException, JSONException, UploadException {
        // The executor returns nothing useful (Void). Any failure reaches the caller as one of the
        // declared exceptions.
        MobileLoginExecutor<Void> api = new MobileLoginExecutor<>();
        // Each card is deleted by its sync id. The factory builds the request from the session's
        // address, app version and cookies.
        api.execute(preferences.createHttpSession(), new RequestFactory<Void>() {
            @Override
            public CsrfRequest<Void> create(InetSocketAddress address, String appVersion, List<String> cookies) {
                return new DeleteCardRequest(address, appVersion, cookies, card.getSyncData().getSync_id());
            }
        });

        // Reached only when execute returns normally, so only successful deletions are logged.
        this.dataLogger.logListDelete();
    }

    /**
     * The batch size is not used, and no setup is done before the cards are deleted.
     */
    @Override
    protected void initSync(int size) {
    }

    /**
     * Returning false leaves every error, of any type, to the base class.
     */
    @Override
    protected boolean onSyncError(Exception e, Runnable handler) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the preferences exist for anything the base activity
        // does during creation.
        this.preferences = new AppPreferences(this);
        this.dataLogger.init(this);
        super.onCreate(savedInstanceState);
    }

}
