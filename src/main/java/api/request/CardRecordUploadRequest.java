/*
 * Posts a whole card record as JSON to the record service and returns the SyncData the server
 * sends back. It is flagged as needing the CSRF token, and a 404 is raised as NotFoundException
 * before the common status check.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.CardRecordAll;
import jp.calvavo.thebcm.data.SyncData;

public class CardRecordUploadRequest extends CsrfRequest<SyncData> {
	private CardRecordAll cardRecord;
	private Gson json;

	public CardRecordUploadRequest(InetSocketAddress address,
			String appVersion, List<String> cookies, CardRecordAll cardRecord) {
		super(address, appVersion, cookies);
		this.json = new Gson();
		this.cardRecord = cardRecord;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public String getPath() {
		return "/service/m_cardrecord/";
	}

	@Override
	public SyncData parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException, NotFoundException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// 404 becomes NotFoundException before the generic status check, which would throw
		// ResponseException for it.
		if (statusCode == 404) {
			throw new NotFoundException();
		}

		checkStatus(statusCode);

		String str = new String(body);
		// The reply is decoded as SyncData; an empty body, as with a 204, gives null.
		return json.fromJson(str, SyncData.class);
	}

	@Override
	protected boolean needsCsrfToken() {
		// This write is flagged as needing the CSRF token.
		return true;
	}

	@Override
	public byte[] getBody() {
		// Serialized at build time from the object held since construction.
		return toJsonBytes(cardRecord);
	}
}
