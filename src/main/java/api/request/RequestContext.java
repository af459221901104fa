/*
 * Supplies a request with the app's session and connection state: the cookies read before a call
 * and stored after a login, the identifiers and version a login sends, and the proxy. The two
 * default methods only forward to getProxyAddress and getAppVersion.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * What a request needs from the app: stored session cookies, the login credentials used to get
 * new ones, the app version and the proxy.
 */
public interface RequestContext {
	/**
	 * @return the stored session cookies, or null when none were stored
	 */
	List<String> getCookies();

	/**
	 * Stores the session cookies returned by a login.
	 */
	void saveCookies(List<String> cookies);

	String getUniqueId();

	String getMobileToken();

	String getAppVersion();

	/**
	 * @return the proxy address, or null for a direct connection
	 */
	InetSocketAddress getProxyAddress();

	/**
	 * The address requests are sent through: the proxy address.
	 */
	default InetSocketAddress getAddress() {
		// A null proxy passes straight through, so callers of getAddress get null for a direct
		// connection too.
		return getProxyAddress();
	}

	/**
	 * The version part of the User-Agent: the app version.
	 */
	default String getUserAgent() {
		return getAppVersion();
	}
}
