/*
 * Fetches card data for a list of ids: the SyncIDList is posted as JSON and the reply is decoded
 * into a CardList. A 404 gives an empty list instead of an exception.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.CardList;
import jp.calvavo.thebcm.data.SyncIDList;

public class CardListRequest extends CsrfRequest<CardList> {
	private SyncIDList idList;
	private Gson json;

	public CardListRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, SyncIDList idList) {
		super(address, appVersion, cookies);
		this.json = new Gson();
		this.idList = idList;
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
		return "/service/card_list/";
	}

	@Override
	public CardList parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// Handled before checkStatus, which throws ResponseException for a 404, so callers can
		// treat this case as having no cards.
		if (statusCode == 404) {
			return new CardList();
		}

		checkStatus(statusCode);

		String str = new String(body);
		// A 204 with an empty body makes Gson return null here, unlike the 404 case.
		return json.fromJson(str, CardList.class);
	}

	@Override
	protected boolean needsCsrfToken() {
		return false;
	}

	@Override
	public byte[] getBody() {
		// Serialized when buildRequest runs, so any change made to the list before execute is what
		// gets sent.
		return toJsonBytes(idList);
	}
}
