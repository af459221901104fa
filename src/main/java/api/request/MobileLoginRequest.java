/*
 * Logs in by form POST with two fields and turns the response's Set-Cookie headers into the cookie
 * list. MobileLoginExecutor saves that list, and later requests send it. This request sends no
 * cookies and no body of its own, since it is the call that creates the session.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;

/**
 * Logs in with the mobile token and the unique id (form POST) and returns the session cookies the
 * server sets. An unknown token gives 401, thrown as UnauthorizedException.
 */
public class MobileLoginRequest extends BaseServiceRequest<List<String>> {
	private String mobileToken;
	private String uniqueId;

	public MobileLoginRequest(InetSocketAddress address, String appVersion,
			String mobileToken, String uniqueId) {
		super(address, appVersion);

		this.mobileToken = mobileToken;
		this.uniqueId = uniqueId;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = new HashMap<String, String>();
		// A null token or id is sent as an empty field rather than left out, so the form always
		// has both names.
		params.put("mobile_token", mobileToken != null ? mobileToken : "");
		params.put("unique_id", uniqueId != null ? uniqueId : "");
		return params;
	}

	@Override
	public String getPath() {
		return "/service/m_login/";
	}

	/**
	 * Each Set-Cookie value gives one cookie, kept as its "name=value" pair (attributes such as
	 * Path are dropped), ready to be sent back in a Cookie header.
	 */
	@Override
	public List<String> parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// The status is checked first, so a 401 surfaces as UnauthorizedException and no cookies
		// are read.
		checkStatus(statusCode);

		List<String> cookies = new ArrayList<String>();
		// For "sessionid=abc; Path=/; HttpOnly" the kept value is "sessionid=abc"; a header with
		// no ';' is kept whole after trimming.
		for (String value : headers.getAll("Set-Cookie")) {
			int semicolon = value.indexOf(';');
			String pair = semicolon >= 0 ? value.substring(0, semicolon) : value;
			pair = pair.trim();
			// A header that is empty before its first ';' is dropped instead of adding an empty
			// cookie.
			if (!pair.isEmpty()) {
				cookies.add(pair);
			}
		}
		return cookies;
	}

	@Override
	public byte[] getBody() {
		return null;
	}

	@Override
	protected List<String> getCookies() {
		return null;
	}
}
