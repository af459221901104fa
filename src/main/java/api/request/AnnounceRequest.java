/*
 * Reuses RequireVersionRequest unchanged except for the path it calls.
 */
package api.request;

import java.net.InetSocketAddress;

/**
 * Fetches, without login, the maintenance message as plain text, as the required version is read.
 */
public class AnnounceRequest extends RequireVersionRequest {

	public AnnounceRequest(InetSocketAddress address, String appVersion) {
		super(address, appVersion);
	}

	@Override
	public String getPath() {
		// Everything but this path, including how the response is read, comes from
		// RequireVersionRequest.
		return "/service/announce/";
	}
}
