/*
 * Supplies the settings that the service calls extending it share: which server to use, a
 * User-Agent carrying the app version, JSON as the content type, and no query, stream or length.
 * checkStatus gives subclasses one mapping from HTTP status codes to the exception types their
 * parseResponse methods declare.
 */
package api.request;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import app.common.Utils;

public abstract class BaseServiceRequest<T> extends ApiRequest<T> {
	private String appVersion;

	public BaseServiceRequest(InetSocketAddress address, String appVersion) {
		super(address);
		this.appVersion = appVersion;
	}

	@Override
	public String getBaseUrl() {
		// The system property "thebcm.server" points the app at another server (the local one).
		String server = System.getProperty("thebcm.server");
		// The property is checked first, so it overrides both the debug server and the default
		// one.
		if (server != null) {
			return server;
		}
		if (Utils.isDebugMode()) {
			return "http://203.0.113.10/app";
		} else {
			return "https://cloud.service.example";
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// The app version follows a fixed prefix and a slash, so version "2.1" ends the header
		// with "/2.1".
		headers.put("User-Agent", "THE_MEISHIKANRI_Android/" + appVersion);

		return headers;
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	@Override
	public Long getContentLength() {
		// Null is accepted because buildRequest checks the length only for a stream, and
		// getInputStream here returns null.
		return null;
	}

	@Override
	public Map<String, String> getQueryParams() {
		return null;
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}

	protected void checkStatus(int statusCode) throws ConflictException,
			ForbiddenException, LicenseException, ServerErrorException,
			UnauthorizedException, ResponseException {

		// Only 200 and 204 pass; any other code throws, including 201, 302 and 404. Subclasses
		// that treat 404 differently test for it before calling this.
		if (statusCode == 200) {
			;
		} else if (statusCode == 204) { // No Content
			;
		} else if (statusCode == 500) { // Internal Server Error
			throw new ServerErrorException();
		} else if (statusCode == 401) { // Unauthorized
			throw new UnauthorizedException();
		} else if (statusCode == 403) { // Forbidden
			throw new ForbiddenException();
		} else if (statusCode == 409) { // Conflict
			throw new ConflictException();
		} else if (statusCode == 412) { // Precondition Failed
			throw new LicenseException();
		} else {
			throw new ResponseException();
		}
	}
}
