package api.request;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.exception.ApiException2;
import api.exception.ApiStatusException;
import api.exception.AuthException3;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.GoogleAccessToken;

/**
 * Gets a Google access token for the stored refresh token (OAuth 2.0 refresh_token grant). The
 * system property "thebcm.standins" points it at the local stand-in (path /google/token);
 * otherwise it calls Google's token endpoint.
 */
public class TokenRequest extends ApiRequest<GoogleAccessToken> {
	private String refreshToken;

	public TokenRequest(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@Override
	public String getBaseUrl() {
		String standins = System.getProperty("thebcm.standins");
		if (standins != null) {
			return standins + "/google";
		}
		return "https://oauth2.googleapis.com";
	}

	@Override
	public String getPath() {
		return "/token";
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("refresh_token", refreshToken);
		params.put("grant_type", "refresh_token");
		return params;
	}

	/**
	 * 400/401 (the refresh token is invalid or revoked) give AuthException3, 403 ApiException2, 5xx
	 * ApiStatusException, other codes ResponseException.
	 */
	@Override
	public GoogleAccessToken parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ApiException2, ApiStatusException,
			AuthException3, ResponseException, JSONException {

		if (statusCode == 400 || statusCode == 401) {
			throw new AuthException3();
		} else if (statusCode == 403) {
			throw new ApiException2();
		} else if (statusCode >= 500) {
			throw new ApiStatusException();
		} else if (statusCode != 200) {
			throw new ResponseException();
		}

		// expires_in is in seconds; the expiry is kept as epoch milliseconds.
		JSONObject json = new JSONObject(new String(body));
		long expire = System.currentTimeMillis() + json.getLong("expires_in") * 1000L;
		return new GoogleAccessToken(json.getString("access_token"), expire);
	}

	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

	@Override
	public byte[] getBody() {
		return null;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}

	@Override
	public Long getContentLength() {
		return null;
	}

	@Override
	protected List<String> getCookies() {
		return null;
	}

	@Override
	public Map<String, String> getQueryParams() {
		return null;
	}
}
