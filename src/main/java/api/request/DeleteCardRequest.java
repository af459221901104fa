/*
 * Deletes one card by id with an HTTP DELETE and no body, is flagged as needing the CSRF token,
 * and returns nothing once the status check passes.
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

public class DeleteCardRequest extends CsrfRequest<Void> {
	private String cardId;

	public DeleteCardRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, String cardId) {
		super(address, appVersion, cookies);
		this.cardId = cardId;
	}

	@Override
	public String getMethod() {
		return "DELETE";
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public String getPath() {
		// For example, card id "c9" gives "/service/m_card/c9".
		return "/service/m_card/" + cardId;
	}

	@Override
	public Void parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		checkStatus(statusCode);

		// Success is signalled only by checkStatus not throwing.
		return null;
	}

	@Override
	protected boolean needsCsrfToken() {
		return true;
	}

	@Override
	public byte[] getBody() {
		// The DELETE branch in buildRequest never asks for a body, so null is fine.
		return null;
	}
}
