/*
 * POSTs a GroupParam serialized as JSON inside the login session and parses the answer into
 * GroupList with Gson. The cookies come from CsrfRequest, but no CSRF header is sent.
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
import jp.calvavo.thebcm.data.GroupList;
import jp.calvavo.thebcm.data.GroupParam;

/**
 * POSTs the GroupParam as JSON and returns the group names used on the cards (own cards, and with
 * sharemode also the shared ones).
 */
public class GroupListRequest extends CsrfRequest<GroupList> {
	private Gson json;
	private GroupParam groupParam;

	public GroupListRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, GroupParam groupParam) {
		super(address, appVersion, cookies);

		this.json = new Gson();
		this.groupParam = groupParam;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	/**
	 * Null because the data goes in the JSON body.
	 */
	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public String getPath() {
		return "/service/group_list/";
	}

	@Override
	public GroupList parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// Checked before parsing, so error bodies are not fed to Gson.
		checkStatus(statusCode);

		String str = new String(body);
		return json.fromJson(str, GroupList.class);
	}

	@Override
	protected boolean needsCsrfToken() {
		// False even though the call is a POST, so only the session cookies go with it.
		return false;
	}

	@Override
	public byte[] getBody() {
		// Serialized from the GroupParam given at construction on every call to getBody.
		return toJsonBytes(groupParam);
	}
}
