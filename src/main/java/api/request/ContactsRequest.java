/*
 * Pages through the user's Google contacts with a GET whose query carries the access token and the
 * start index, then reduces the JSON answer to a GoogleContactsList. getPath and the inherited
 * getBaseUrl both test thebcm.standins, so the two switch together. With the property set, the URL
 * is the property value plus /google/contacts.
 */
package api.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.UnauthorizedException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.GoogleContact;
import jp.calvavo.thebcm.data.GoogleContactsList;

/**
 * Reads one page of the user's Google contacts, starting at startIndex (1-based). The system
 * property "thebcm.standins" points it at the local stand-in (path /google/contacts); otherwise it
 * calls the Google contacts feed. The answer is
 * {"totalResults", "startIndex", "itemsPerPage", "entries": [{"id", "name", "email"}]}.
 */
public class ContactsRequest extends GoogleRequest<GoogleContactsList> {
	private String accessToken;
	private int startIndex;

	public ContactsRequest(String accessToken, int startIndex) {
		super("https://www.google.com");
		this.accessToken = accessToken;
		this.startIndex = startIndex;
	}

	@Override
	public String getPath() {
		// The property is read on every call, so setting it at runtime switches the path without
		// rebuilding the request.
		if (System.getProperty("thebcm.standins") != null) {
			return "/contacts";
		}
		return "/m8/feeds/contacts/default/full";
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public Map<String, String> getQueryParams() {
		// LinkedHashMap keeps the parameters in insertion order, with access_token first and
		// start-index second.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("start-index", String.valueOf(startIndex));
		return params;
	}

	/**
	 * Entries without an e-mail are left out, since an invitation goes by mail.
	 */
	@Override
	public GoogleContactsList parseResponse(int statusCode,
			ResponseHeaders headers, byte[] body) throws ForbiddenException,
			ServerErrorException, UnauthorizedException, ResponseException,
			JSONException {

		// With false, a 400 here is a plain ResponseException, and only a 401 means the access
		// token was refused.
		checkStatus(statusCode, false);

		JSONObject json = new JSONObject(new String(body));
		List<GoogleContact> contacts = new ArrayList<GoogleContact>();

		// A missing entries array yields an empty page. totalResults, startIndex and itemsPerPage
		// must still be present, or getInt throws JSONException.
		JSONArray entries = json.optJSONArray("entries");
		if (entries != null) {
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				// optString with a default turns a missing email into an empty string, which is
				// then skipped. A missing id still throws through getString and fails the whole
				// page.
				String email = entry.optString("email", "");
				if (email.isEmpty()) {
					continue;
				}
				contacts.add(new GoogleContact(entry.getString("id"),
						entry.optString("name", ""), email));
			}
		}

		// The counts come from the server, not from the filtered list. With startIndex 1,
		// itemsPerPage 25 and three entries lacking an email, the list holds 22 contacts, but a
		// caller stepping by itemsPerPage still asks for 26 next.
		return new GoogleContactsList(contacts, json.getInt("totalResults"),
				json.getInt("startIndex"), json.getInt("itemsPerPage"));
	}
}
