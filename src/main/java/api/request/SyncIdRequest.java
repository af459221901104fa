/*
 * Asks the server for a fresh sync id with a bodiless GET and returns the response text as the id.
 * The status is checked before the body is used, and the CSRF token is always requested because
 * every call reserves an id.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;

/**
 * Gets a new unique sync id from the server as plain text. Each call reserves a new id, so it
 * carries the CSRF token.
 */
public class SyncIdRequest extends CsrfRequest<String> {

	public SyncIdRequest(InetSocketAddress address, String appVersion,
			List<String> cookies) {
		super(address, appVersion, cookies);
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public Map<String, String> getFormParams() {
		// A GET sends no form fields.
		return null;
	}

	@Override
	public String getPath() {
		return "/service/sync_id/";
	}

	@Override
	public String parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		// new String uses the platform default charset; trim drops surrounding whitespace such as
		// a trailing newline, so the id is only the text itself.
		return new String(body).trim();
	}

	@Override
	protected boolean needsCsrfToken() {
		return true;
	}

	@Override
	public byte[] getBody() {
		// No request body, matching the GET method.
		return null;
	}
}
