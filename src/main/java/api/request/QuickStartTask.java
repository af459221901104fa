/*
 * POSTs an object as JSON without a session and parses the answer into QuickStartResult with Gson.
 * The public constructor fixes the quick-start path. The protected one lets a subclass such as
 * GroupMemberLoginTask send another object to another path with the same handling.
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
import jp.calvavo.thebcm.data.QuickStartRequest;
import jp.calvavo.thebcm.data.QuickStartResult;

/**
 * Signs up or in with an outside account (QuickStartRequest as JSON, no login) and returns the
 * QuickStartResult with its result code and, on success, the mobile token. 401 means the sign-in
 * timed out.
 */
public class QuickStartTask extends BaseServiceRequest<QuickStartResult> {
	private Gson json;
	/**
	 * Typed Object, not QuickStartRequest, so the protected constructor can take other request
	 * types; it is serialized as it is.
	 */
	private Object request;
	private String path;

	public QuickStartTask(InetSocketAddress address, String appVersion,
			QuickStartRequest request) {
		// Delegates with the default path, so both constructors fill the same fields.
		this(address, appVersion, request, "/service/quick_start/");
	}

	/** Another call with the same JSON body in and QuickStartResult out. */
	protected QuickStartTask(InetSocketAddress address, String appVersion, Object request,
			String path) {
		super(address, appVersion);

		this.json = new Gson();
		this.request = request;
		this.path = path;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getFormParams() {
		// Null because the data goes in the JSON body.
		return null;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public QuickStartResult parseResponse(int statusCode,
			ResponseHeaders headers, byte[] body) throws ConflictException,
			ForbiddenException, LicenseException, ServerErrorException,
			UnauthorizedException, ResponseException {

		// A failing status throws before parsing, so no QuickStartResult is built for it.
		checkStatus(statusCode);

		String str = new String(body);
		return json.fromJson(str, QuickStartResult.class);
	}

	@Override
	public byte[] getBody() {
		// Serialized from the stored object each time getBody is called.
		return toJsonBytes(request);
	}

	@Override
	protected List<String> getCookies() {
		// No cookies, since this call runs before any session exists.
		return null;
	}
}
