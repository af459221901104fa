package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import api.exception.ApiException2;
import api.exception.ApiStatusException;
import api.exception.AuthException;
import api.exception.AuthException3;
import api.exception.LicenseException;
import api.exception.ResponseException;

/**
 * Fetches, without login, the maintenance message as plain text.
 */
public class AnnounceRequest extends BaseServiceRequest<String> {

	public AnnounceRequest(InetSocketAddress address, String appVersion) {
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
		return "/service/announce/";
	}

	@Override
	public String parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws AuthException, ApiException2,
			LicenseException, ApiStatusException, AuthException3,
			ResponseException {

		checkStatus(statusCode);

		// Decodes with the platform default charset.
		return new String(body);
	}

	@Override
	public byte[] getBody() {
		return null;
	}

	@Override
	protected List<String> getCookies() {
		return null;
	}
}
