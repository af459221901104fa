package api.request;

import java.text.ParseException;

import org.json.JSONException;

import api.exception.ApiException;
import api.exception.ApiException2;
import api.exception.AuthException;
import api.exception.AuthException2;
import api.exception.AuthException3;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;
import jp.calvavo.thebcm.data.CardList;
import upload.UploadException;

/**
 * A search that returns the matching cards, each with its SyncData.
 *
 * @param <P> the search parameters
 */
public interface SyncOperation<P> {

	/**
	 * Runs the search in the login session of the context (logging in again when needed).
	 */
	CardList execute(P param, RequestContext context) throws ApiException,
			AuthException, ApiException2, BadRequestException, AuthException2,
			CardException, LicenseException, AuthException3, ParseException,
			JSONException, UploadException;

	/**
	 * Cancels the search in progress; it then fails with ApiException.
	 */
	void cancel();
}
