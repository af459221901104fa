/*
 * Exchanges a stored refresh token for a Google access token by POSTing a refresh_token grant form
 * to the token endpoint. The JSON answer gives the token and its lifetime, which is turned into an
 * absolute expiry time.
 */
package api.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.UnauthorizedException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.GoogleAccessToken;

/**
 * Gets a Google access token for the stored refresh token (OAuth 2.0 refresh_token grant).
 */
public class TokenRequest extends GoogleRequest<GoogleAccessToken> {
	private String refreshToken;

	public TokenRequest(String refreshToken) {
		// Base URL of the token endpoint; getPath appends "/token".
		super("https://oauth2.googleapis.com");
		this.refreshToken = refreshToken;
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
		// Both fields go as form parameters: the stored token and the fixed grant type.
		Map<String, String> params = new HashMap<String, String>();
		params.put("refresh_token", refreshToken);
		params.put("grant_type", "refresh_token");
		return params;
	}

	@Override
	public GoogleAccessToken parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ForbiddenException, ServerErrorException,
			UnauthorizedException, ResponseException, JSONException {

		checkStatus(statusCode, true);

		// expires_in is in seconds; the expiry is kept as epoch milliseconds.
		JSONObject json = new JSONObject(new String(body));
		// Example: expires_in 3600 gives now plus 3,600,000 ms; the long literal keeps the product
		// in long arithmetic.
		long expire = System.currentTimeMillis() + json.getLong("expires_in") * 1000L;
		// getString and getLong throw JSONException when the field is missing, so a partial answer
		// fails instead of giving a token.
		return new GoogleAccessToken(json.getString("access_token"), expire);
	}
}
