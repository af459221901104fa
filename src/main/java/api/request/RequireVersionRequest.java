/*
 * Asks the service which app version it requires, using a plain GET with no cookies. It extends
 * BaseServiceRequest directly, so it carries no CSRF handling. The reply body is returned as text.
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

public class RequireVersionRequest extends BaseServiceRequest<String> {

	public RequireVersionRequest(InetSocketAddress address, String appVersion) {
		super(address, appVersion);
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
		return "/service/require_version/";
	}

	@Override
	public String parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		// Decoded with the platform default charset; a 204 with no body gives an empty string.
		return new String(body);
	}

	@Override
	public byte[] getBody() {
		return null;
	}

	@Override
	protected List<String> getCookies() {
		// Null means buildRequest adds no Cookie header.
		return null;
	}
}
