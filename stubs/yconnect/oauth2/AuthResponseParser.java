// Stand-in for the Yahoo! JAPAN YConnect SDK's authorization response parser.
package yconnect.oauth2;

import android.net.Uri;

/**
 * Reads the tokens from the redirect URI: from its fragment (implicit and hybrid flows) or, when
 * there is none, from its query.
 */
public class AuthResponseParser {
    private final Uri params;

    /**
     * @param clientId the client the request was made for (the redirect itself does not carry it)
     * @param state    the state sent with the request; the response must return the same value
     */
    public AuthResponseParser(Uri uri, String clientId, String state) throws AuthException {
        String fragment = uri.getEncodedFragment();
        params = fragment != null && fragment.length() > 0 ? Uri.parse("x:/?" + fragment) : Uri.parse("x:/?" + uri.getEncodedQuery());
        String error = params.getQueryParameter("error");
        if (error != null) {
            String description = params.getQueryParameter("error_description");
            throw new AuthException(description != null ? error + ": " + description : error);
        }
        if (state != null && !state.equals(params.getQueryParameter("state"))) {
            throw new AuthException("state does not match");
        }
    }

    public String getIdToken() {
        return params.getQueryParameter("id_token");
    }

    public TokenHolder getAccessToken() {
        return new TokenHolder(params.getQueryParameter("access_token"));
    }

    public String getRefreshToken() {
        return params.getQueryParameter("refresh_token");
    }
}
