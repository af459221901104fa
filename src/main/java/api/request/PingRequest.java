/*
 * GETs the server state without a session and maps the plain-text body onto ServerStatus. Status
 * codes are checked first, so only a successful response is read as text.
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

/**
 * Asks the server, without login, whether it is running or under maintenance. The body is the
 * plain text "running" or "maintenance".
 */
public class PingRequest extends BaseServiceRequest<PingRequest.ServerStatus> {

	/**
	 * UNKNOWN covers any text other than the two known words.
	 */
	public enum ServerStatus {
		RUNNING, MAINTENANCE, UNKNOWN
	}

	public PingRequest(InetSocketAddress address, String appVersion) {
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
		return "/service/ping/";
	}

	/**
	 * Any other text gives UNKNOWN.
	 */
	@Override
	public ServerStatus parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		// Trimming and ignoring case mean a body of Maintenance followed by a newline still gives
		// MAINTENANCE; the bytes are decoded with the platform default charset.
		String text = new String(body).trim();
		if ("running".equalsIgnoreCase(text)) {
			return ServerStatus.RUNNING;
		} else if ("maintenance".equalsIgnoreCase(text)) {
			return ServerStatus.MAINTENANCE;
		} else {
			return ServerStatus.UNKNOWN;
		}
	}

	/**
	 * No body and no cookies, so the check works before any login.
	 */
	@Override
	public byte[] getBody() {
		return null;
	}

	@Override
	protected List<String> getCookies() {
		return null;
	}
}
