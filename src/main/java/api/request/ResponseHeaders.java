/*
 * Collects response headers as they arrive and hands back every value of a name. The values sit in
 * one list per lower-cased name, so a repeated header such as Set-Cookie keeps all its values.
 */
package api.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP response headers. A name may occur several times (Set-Cookie), so every value is kept in
 * arrival order. Names are compared without case.
 */
public class ResponseHeaders {
	/**
	 * Keys are always lower-cased; the linked map keeps names in the order they first arrived.
	 */
	private Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

	public ResponseHeaders() {
	}

	/**
	 * Adds one value for the name; earlier values stay.
	 */
	public void add(String name, String value) {
		// Locale.US keeps the lower-casing the same whatever the device's default locale is, so
		// "Set-Cookie" and "SET-COOKIE" share one key.
		String key = name.toLowerCase(Locale.US);
		List<String> values = headers.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			headers.put(key, values);
		}
		values.add(value);
	}

	/**
	 * @return all values of the name in arrival order; an empty list when there is none
	 */
	public List<String> getAll(String name) {
		List<String> values = headers.get(name.toLowerCase(Locale.US));
		if (values == null) {
			return Collections.emptyList();
		}
		// An unmodifiable view, not a copy: values added later still show through it.
		return Collections.unmodifiableList(values);
	}
}
