/*
 * Reads the entries of one card record with a GET to a path that ends in the record id, and
 * decodes the JSON reply into a CardRecordList. A 404 surfaces as NotFoundException, and other
 * codes follow checkStatus.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.CardRecordList;

public class CardRecordListRequest extends CsrfRequest<CardRecordList> {
	private String recordId;
	private Gson json;

	public CardRecordListRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, String recordId) {
		super(address, appVersion, cookies);

		this.json = new Gson();
		this.recordId = recordId;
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
		// The id is appended as given, so "r1" gives "/service/cardrecord_list/r1".
		return "/service/cardrecord_list/" + recordId;
	}

	@Override
	public CardRecordList parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException, NotFoundException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// 404 is raised as NotFoundException before checkStatus, which would otherwise throw
		// ResponseException.
		if (statusCode == 404) {
			throw new NotFoundException();
		}

		checkStatus(statusCode);

		String str = new String(body);
		// A 204 or any other empty body makes Gson return null.
		return json.fromJson(str, CardRecordList.class);
	}

	@Override
	protected boolean needsCsrfToken() {
		return false;
	}

	@Override
	public byte[] getBody() {
		// GET sends no body.
		return null;
	}
}
