/*
 * Runs a simple card search: the SearchParam is posted as JSON and the matches come back as a
 * SyncDataList. The status is checked first, and an empty body becomes an empty list. Each match's
 * view date and time goes through Utils.parseDateTime before the list is returned.
 */
package api.request;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import app.common.Utils;
import jp.calvavo.thebcm.data.SearchParam;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataList;

public class CardSearchRequest extends CsrfRequest<SyncDataList> {

	private Gson json;
	private SearchParam searchParam;

	public CardSearchRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, SearchParam searchParam) {
		super(address, appVersion, cookies);

		this.json = new Gson();
		this.searchParam = searchParam;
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
		return "/service/card_search/";
	}

	@Override
	public SyncDataList parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException, ParseException {

		// Throws for any code other than 200 or 204, so only those bodies reach Gson.
		checkStatus(statusCode);

		String str = new String(body);
		SyncDataList cardDatas = json.fromJson(str, SyncDataList.class);
		// An empty body (such as 204) is no match.
		if (cardDatas == null) {
			cardDatas = new SyncDataList();
		}

		// Each non-null view date and time is passed to Utils.parseDateTime. The parsed value is
		// dropped, and this method declares ParseException.
		for (SyncData syncData : cardDatas.getSyncdatalist()) {

			if (syncData.getView_datetime() != null) {
				Utils.parseDateTime(syncData.getView_datetime());
			}
		}

		return cardDatas;
	}

	@Override
	protected boolean needsCsrfToken() {
		// This search is marked as not needing a CSRF token.
		return false;
	}

	@Override
	public byte[] getBody() {
		// The search parameters travel as a JSON body with the application/json type.
		return toJsonBytes(searchParam);
	}
}
