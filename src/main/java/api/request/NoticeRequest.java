/*
 * GETs the notice list without a session and turns the JSON array into a modifiable list of Notice
 * with Gson. PreAnnounceRequest reuses all of it with a different path.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.Notice;

/**
 * Fetches, without login, the notices. The body is a JSON array of objects
 * {"title", "date", "message", "url"}, returned as Notice entries in the same order.
 */
public class NoticeRequest extends BaseServiceRequest<List<Notice>> {

	public NoticeRequest(InetSocketAddress address, String appVersion) {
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
		return "/service/notice/";
	}

	@Override
	public List<Notice> parseResponse(int statusCode,
			ResponseHeaders headers, byte[] body) throws ConflictException,
			ForbiddenException, LicenseException, ServerErrorException,
			UnauthorizedException, ResponseException {

		// Checked first, so an error body is never parsed as notices.
		checkStatus(statusCode);

		Notice[] items = new Gson().fromJson(new String(body), Notice[].class);
		// Gson returns null for an empty body, so an empty list is returned instead and callers
		// get no entries rather than null.
		if (items == null) {
			return new ArrayList<Notice>();
		}
		// Copied into an ArrayList because Arrays.asList has a fixed size and cannot take added or
		// removed entries.
		return new ArrayList<Notice>(Arrays.asList(items));
	}

	@Override
	public byte[] getBody() {
		// A GET with no body and no cookies.
		return null;
	}

	@Override
	protected List<String> getCookies() {
		return null;
	}
}
