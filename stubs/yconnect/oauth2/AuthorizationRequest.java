// Stand-in for the Yahoo! JAPAN YConnect SDK's authorization request (OpenID Connect URI building).
package yconnect.oauth2;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the authorization URI. With the system property thebcm.standins set, the URI points at
 * the local stand-in (thebcm.standins + "/yahoo/authorization") instead of the given endpoint.
 */
public class AuthorizationRequest {
    private final String endpoint;
    private final String clientId;
    private String responseType;
    private String redirectUri;
    private String state;
    private String scope;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public AuthorizationRequest(String endpoint, String clientId) {
        this.endpoint = endpoint;
        this.clientId = clientId;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Uri build() {
        String base = System.getProperty("thebcm.standins");
        Uri.Builder b = Uri.parse(base != null ? base + "/yahoo/authorization" : endpoint).buildUpon();
        append(b, "response_type", responseType);
        append(b, "client_id", clientId);
        append(b, "redirect_uri", redirectUri);
        append(b, "state", state);
        append(b, "scope", scope);
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            append(b, e.getKey(), e.getValue());
        }
        return b.build();
    }

    private static void append(Uri.Builder b, String name, String value) {
        if (value != null) {
            b.appendQueryParameter(name, value);
        }
    }
}
