/*
 * Adds the login session to a BaseServiceRequest. The stored cookies are returned for sending, and
 * getHeaders adds the CSRF header when the subclass's needsCsrfToken says so. The token is looked
 * up in the same cookie list each time the headers are built.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * A service call made inside a login session: it sends the stored session cookies, and when the
 * call changes data it also sends the X-CSRFToken header with the value of the csrftoken cookie.
 */
public abstract class CsrfRequest<T> extends BaseServiceRequest<T> {
	private List<String> cookies;

	public CsrfRequest(InetSocketAddress address, String appVersion,
			List<String> cookies) {
		super(address, appVersion);
		// The list is held, not copied, so the token lookup sees whatever the caller's list holds
		// at header time.
		this.cookies = cookies;
	}

	/**
	 * @return true when the call must carry the CSRF token
	 */
	protected abstract boolean needsCsrfToken();

	@Override
	protected List<String> getCookies() {
		return cookies;
	}

	@Override
	public Map<String, String> getHeaders() {
		// The header is added to the map the base class returns, so the base class's other headers
		// are kept.
		Map<String, String> headers = super.getHeaders();

		if (needsCsrfToken()) {
			String token = getCsrfToken();
			// Without a csrftoken cookie the header is left out rather than sent empty.
			if (token != null) {
				headers.put("X-CSRFToken", token);
			}
		}

		return headers;
	}

	/*
	 * The value of the csrftoken cookie. A stored cookie is a Set-Cookie value such as
	 * "csrftoken=abc; Path=/", so only its first name=value pair counts.
	 */
	private String getCsrfToken() {
		if (cookies == null) {
			return null;
		}

		for (String cookie : cookies) {
			// Every ';'-separated pair of each cookie is checked, so "sessionid=x; csrftoken=abc"
			// gives "abc".
			for (String pair : cookie.split(";")) {
				int eq = pair.indexOf('=');
				// eq > 0 skips pairs with no '=' or an empty name, and trimming lets " csrftoken =
				// abc" match and return "abc".
				if (eq > 0 && "csrftoken".equals(pair.substring(0, eq).trim())) {
					return pair.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}
}
