/*
 * Drives the card sync calls against the server. Every request is built by an anonymous
 * RequestFactory and run through one of three MobileLoginExecutors with the shared session.
 * registerCard and updateCard first run the allowance check in registerUserStatus, then upload,
 * then optionally refresh the cached user status. registerCard also fetches a sync id first and
 * stores it on the card. init must run before any other call, because preferences and session
 * start out null.
 */
package store;

import android.content.Context;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.CardJsonParser;
import api.exception.LicenseException;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestContext;
import api.request.RequestFactory;
import api.request.SyncCardRequest;
import api.request.SyncCardUploadRequest;
import api.request.SyncIdRequest;
import api.request.UserStatusRequest;

import app.db.AppPreferences;

import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.NewCardSyncData;
import jp.calvavo.thebcm.data.UserStatus;

import scan.RecognizeParams;

import upload.UploadException;

/**
 * Sends new and changed cards to the server and keeps the user status that limits human
 * corrections ("manpower"). The send methods run on a background thread; init and prepareUpload
 * on the main thread before.
 *
 * The flags every send takes: manpower asks for a human correction of the card; reload fetches
 * the user status from the server afterwards, so the corrections left are current; check tests
 * the corrections left before anything is sent (CardJsonParser when too few).
 * The back side (RecognizeParams back) goes as the Image2 and Thumbnail2 parts of m_card.
 */
public class CardStore {

    /**
     * Set by init and used again by prepareUpload to create a new session, so calling
     * prepareUpload before init fails with a NullPointerException.
     */
    private AppPreferences preferences;
    private RequestContext session;
    /**
     * Cached result of the last loadUserStatus, or the value handed to init; registerUserStatus
     * reads the corrections left from it.
     */
    private UserStatus userStatus;

    /**
     * Each executor runs requests of one result type; prepareUpload replaces all three with new
     * instances rather than resetting them.
     */
    private MobileLoginExecutor<UserStatus> statusExecutor = new MobileLoginExecutor<UserStatus>();
    private MobileLoginExecutor<Void> uploadExecutor = new MobileLoginExecutor<Void>();
    private MobileLoginExecutor<String> syncIdExecutor = new MobileLoginExecutor<String>();

    public void init(Context context) {
        init(context, null);
    }

    /**
     * userStatus may be null; it is then loaded before the first check.
     */
    public void init(Context context, UserStatus userStatus) {
        this.preferences = new AppPreferences(context);
        // The executors send every request with this session until prepareUpload swaps in a new
        // one.
        this.session = preferences.createHttpSession();
        this.userStatus = userStatus;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    /**
     * Gives the next send a fresh session and fresh executors, so a send after an earlier
     * cancelled or failed one starts clean.
     */
    public void prepareUpload() {
        session = preferences.createHttpSession();
        statusExecutor = new MobileLoginExecutor<UserStatus>();
        uploadExecutor = new MobileLoginExecutor<Void>();
        syncIdExecutor = new MobileLoginExecutor<String>();
    }

    /** GET /service/user_status/ */
    public void loadUserStatus() throws ApiException, ConflictException, ForbiddenException,
            BadRequestException, NotFoundException, CardException, LicenseException,
            UnauthorizedException, ParseException, JSONException, UploadException {
        // The executor calls the factory with an address, app version and cookies to build the
        // request. The result replaces the cached status; if execute throws, the assignment never
        // happens and the old value stays.
        userStatus = statusExecutor.execute(session, new RequestFactory<UserStatus>() {
            @Override
            public CsrfRequest<UserStatus> create(InetSocketAddress address, String appVersion,
                                                  List<String> cookies) {
                return new UserStatusRequest(address, appVersion, cookies);
            }
        });
    }

    /**
     * Checks that count more human corrections fit in the user's allowance. Nothing is asked when
     * manpower or check is false.
     *
     * @throws CardJsonParser when count is more than the corrections left
     */
    public void registerUserStatus(boolean manpower, boolean reload, boolean check, int count)
            throws ApiException, ConflictException, ForbiddenException, BadRequestException,
            NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException,
            JSONException, UploadException, CardJsonParser {
        // Both flags must be set for any check to happen; when either is false, reload is ignored
        // here and no status is fetched.
        if (!manpower || !check) {
            return;
        }
        // With no cached status the load runs even without reload, so the comparison below has a
        // status to read.
        if (reload || userStatus == null) {
            loadUserStatus();
        }
        // Example: with 3 corrections left, count 3 passes and count 4 throws; a count equal to
        // the remainder is allowed.
        if (count > userStatus.getCorrectCount()) {
            throw new CardJsonParser();
        }
    }

    /**
     * Registers a new card (POST /service/m_card/) with the images of its sides, under a new
     * sync id from the server.
     */
    public void registerCard(boolean manpower, boolean reload, boolean check, final Card card,
                             RecognizeParams front, RecognizeParams back)
            throws ApiException, ConflictException, ForbiddenException, BadRequestException,
            NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException,
            JSONException, UploadException, CardJsonParser {
        // reload is passed as false so the status is refreshed only after the upload, not both
        // before and after; a status is still loaded here if none is cached.
        registerUserStatus(manpower, false, check, 1);

        // A new sync id is requested on every call, so retrying registerCard after a failed upload
        // asks the server for another id.
        String syncId = syncIdExecutor.execute(session, new RequestFactory<String>() {
            @Override
            public CsrfRequest<String> create(InetSocketAddress address, String appVersion,
                                              List<String> cookies) {
                return new SyncIdRequest(address, appVersion, cookies);
            }
        });
        // The card is changed before the upload runs, so if the upload throws the card still
        // carries this new sync id.
        card.setSync_id(syncId);
        final NewCardSyncData syncData = NewCardSyncData.createForNewCard(syncId, manpower);
        // A null front sends null image, thumbnail and clip, and a null back likewise sends null
        // Image2 and Thumbnail2, so either side may be missing.
        final byte[] image = front != null ? front.getImageData() : null;
        final byte[] thumbnail = front != null ? front.getThumbnail() : null;
        final byte[] bin = front != null ? front.getClip() : null;
        final byte[] image2 = back != null ? back.getImageData() : null;
        final byte[] thumbnail2 = back != null ? back.getThumbnail() : null;

        // The byte arrays and sync data are held in final locals so the anonymous factory can
        // capture them.
        uploadExecutor.execute(session, new RequestFactory<Void>() {
            @Override
            public CsrfRequest<Void> create(InetSocketAddress address, String appVersion,
                                            List<String> cookies) {
                return new SyncCardUploadRequest(address, appVersion, cookies, syncData, card,
                        image, thumbnail, bin, image2, thumbnail2);
            }
        });

        // Refreshing after the upload makes getUserStatus reflect the corrections left after this
        // card; with reload false the cached value is not updated.
        if (reload) {
            loadUserStatus();
        }
    }

    /**
     * Sends the changed card and its sync data (POST /service/m_card/{sync_id}). With manpower the
     * card is handed over for human correction.
     */
    public void updateCard(boolean manpower, boolean reload, boolean check,
                           final SyncData syncData, final Card card, RecognizeParams back)
            throws ApiException, ConflictException, ForbiddenException, BadRequestException,
            NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException,
            JSONException, UploadException, CardJsonParser {
        registerUserStatus(manpower, false, check, 1);

        // This writes into the caller's syncData, so the object passed in keeps the flag after the
        // call, even if the upload then fails.
        syncData.setCorrect_request(manpower);
        final byte[] image2 = back != null ? back.getImageData() : null;
        final byte[] thumbnail2 = back != null ? back.getThumbnail() : null;

        uploadExecutor.execute(session, new RequestFactory<Void>() {
            @Override
            public CsrfRequest<Void> create(InetSocketAddress address, String appVersion,
                                            List<String> cookies) {
                // Only the back-side images go with an update; no front image is part of this
                // request.
                return new SyncCardRequest(address, appVersion, cookies, syncData, card, image2, thumbnail2);
            }
        });

        if (reload) {
            loadUserStatus();
        }
    }
}
