/*
 * Posts a single sync id, wrapped in a SyncIDList and serialized to JSON, to the log service, with
 * the CSRF token flagged as needed. The reply body is ignored, and only the status decides
 * success.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import jp.calvavo.thebcm.data.SyncIDList;
import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;

public class MLogRequest extends CsrfRequest<Void> {
	private String syncId;

	public MLogRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, String syncId) {
		super(address, appVersion, cookies);
		this.syncId = syncId;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public String getPath() {
		return "/service/m_log";
	}

	@Override
	public Void parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		// The body is not read; the status check alone decides success.
		return null;
	}

	@Override
	protected boolean needsCsrfToken() {
		return true;
	}

	@Override
	public byte[] getBody() {
		// A new list is built on each call, so repeated builds do not add the id twice to a shared
		// list.
		SyncIDList data = new SyncIDList();
		data.getSyncidlist().add(syncId);

		return toJsonBytes(data);
	}

	@Override
	public Map<String, String> getHeaders() {
		return super.getHeaders();
	}
}
