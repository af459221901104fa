/*
 * Reads the user status with a GET and, after the status check, decodes the JSON reply into
 * UserStatus. It sends no body and no query, and it is marked as not needing a CSRF token.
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
import jp.calvavo.thebcm.data.UserStatus;

public class UserStatusRequest extends CsrfRequest<UserStatus> {
	private Gson json;

	public UserStatusRequest(InetSocketAddress address, String appVersion,
			List<String> cookies) {
		super(address, appVersion, cookies);

		this.json = new Gson();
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
		return "/service/user_status/";
	}

	@Override
	public UserStatus parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		String s = new String(body);
		// An empty body, as a 204 would bring, makes Gson return null.
		return json.fromJson(s, UserStatus.class);
	}

	@Override
	protected boolean needsCsrfToken() {
		return false;
	}

	@Override
	public byte[] getBody() {
		// GET carries no body, so null is returned.
		return null;
	}
}
