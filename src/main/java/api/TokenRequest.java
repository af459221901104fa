/*
 * Builds a form POST to the Google token endpoint and reads back only the refresh token. The base
 * URL comes from GoogleRequest, so the thebcm.standins property redirects this call too, and the
 * server auth code travels as the code field.
 */
package api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.UnauthorizedException;
import api.exception.ResponseException;
import api.request.GoogleRequest;
import api.request.ResponseHeaders;

/**
 * Exchanges the server auth code of a Google sign-in for a Google refresh token (OAuth 2.0
 * authorization_code grant).
 */
public class TokenRequest extends GoogleRequest<String> {
	private String serverAuthCode;

	public TokenRequest(String serverAuthCode) {
		super("https://oauth2.googleapis.com");
		this.serverAuthCode = serverAuthCode;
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

	@Override
	public String parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ForbiddenException, ServerErrorException,
			UnauthorizedException, ResponseException, JSONException {

		// Passing true turns a 400 into UnauthorizedException, so a rejected code is reported like
		// a failed sign-in rather than as a generic ResponseException.
		checkStatus(statusCode, true);

		JSONObject json = new JSONObject(new String(body));
		// getString throws JSONException when refresh_token is missing, so a 200 without it fails
		// rather than returning null.
		return json.getString("refresh_token");
	}
}
