/*
 * Base for requests to Google hosts. Subclasses give the host, path, method and parsing; this
 * class sets every other request part to null and supplies a status check. getBaseUrl reads
 * thebcm.standins on every call, so the redirect takes effect without new request objects.
 */
package api.request;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.UnauthorizedException;
import api.exception.ResponseException;

/**
 * A call to a Google endpoint, without the card server's login. The system property
 * "thebcm.standins" points it at the local stand-in (under /google); otherwise it calls the given
 * Google host. Parts a call does not send are null.
 */
public abstract class GoogleRequest<T> extends ApiRequest<T> {
	private String host;

	protected GoogleRequest(String host) {
		this.host = host;
	}

	@Override
	public String getBaseUrl() {
		// A property value V gives the base URL V/google, so a path such as /token becomes
		// V/google/token.
		String standins = System.getProperty("thebcm.standins");
		if (standins != null) {
			return standins + "/google";
		}
		return host;
	}

	/**
	 * 401 (and 400 when badRequestIsAuth: the code or token is invalid or used) gives
	 * UnauthorizedException, 403 ForbiddenException, 5xx ServerErrorException, other codes but 200
	 * ResponseException.
	 */
	protected void checkStatus(int statusCode, boolean badRequestIsAuth) throws ForbiddenException,
			ServerErrorException, UnauthorizedException, ResponseException {
		// The checks run in order. With badRequestIsAuth false, a 400 falls through to
		// ResponseException; 404 and 302 also give ResponseException, while 503 gives
		// ServerErrorException.
		if (statusCode == 401 || (badRequestIsAuth && statusCode == 400)) {
			throw new UnauthorizedException();
		} else if (statusCode == 403) {
			throw new ForbiddenException();
		} else if (statusCode >= 500) {
			throw new ServerErrorException();
		} else if (statusCode != 200) {
			throw new ResponseException();
		}
	}

	/**
	 * Null means the part is not sent, and a subclass overrides only what its call uses, as
	 * TokenRequest does with the form parameters.
	 */
	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public Map<String, String> getQueryParams() {
		return null;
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
}
