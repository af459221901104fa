/*
 * Asks the service for a card count with a GET whose only input is the share flag in the query
 * string. After the status check, the JSON reply is decoded into CountData.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.CountData;

public class CardCountRequest extends CsrfRequest<CountData> {
	private Gson json = new Gson();
	private boolean share;

	public CardCountRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, boolean share) {
		super(address, appVersion, cookies);
		this.share = share;
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public String getPath() {
		return "/service/card_count/";
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The flag is sent as "1" or "0", so share true gives "/service/card_count/?share=1".
		params.put("share", share ? "1" : "0");
		return params;
	}

	@Override
	public CountData parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		String str = new String(body);
		// An empty body, as with a 204, makes Gson return null, so callers can receive null.
		return json.fromJson(str, CountData.class);
	}

	@Override
	protected boolean needsCsrfToken() {
		return false;
	}

	@Override
	public byte[] getBody() {
		// GET takes no body, so this value is never used.
		return null;
	}
}
