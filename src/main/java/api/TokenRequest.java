package api;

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
import api.request.ApiRequest;
import api.request.ResponseHeaders;

/**
 * Exchanges the server auth code of a Google sign-in for a Google refresh token (OAuth 2.0
 * authorization_code grant). The system property "thebcm.standins" points it at the local
 * stand-in (path /google/token); otherwise it calls Google's token endpoint.
 */
public class TokenRequest extends ApiRequest<String> {
	private String serverAuthCode;

	public TokenRequest(String serverAuthCode) {
		this.serverAuthCode = serverAuthCode;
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
		params.put("code", serverAuthCode);
		params.put("grant_type", "authorization_code");
		return params;
	}

	/**
	 * 400/401 (the code is invalid or used) give AuthException3, 403 ApiException2, 5xx
	 * ApiStatusException, other codes ResponseException.
	 */
	@Override
	public String parseResponse(int statusCode, ResponseHeaders headers,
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

		JSONObject json = new JSONObject(new String(body));
		return json.getString("refresh_token");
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
