/*
 * Inherits NoticeRequest's GET and array parsing and changes only the path.
 */
package api.request;

import java.net.InetSocketAddress;

/**
 * Fetches, without login, the announcements of coming maintenance, in the notices' form.
 */
public class PreAnnounceRequest extends NoticeRequest {

	public PreAnnounceRequest(InetSocketAddress address, String appVersion) {
		super(address, appVersion);
	}

	@Override
	public String getPath() {
		// Only the path differs, so both lists share one parser.
		return "/service/pre_announce/";
	}
}
