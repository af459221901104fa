// Stand-in for the Yahoo! JAPAN YConnect SDK's response_type reader.
package yconnect.oauth2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The space-separated OAuth/OpenID response types of one request, e.g. "code id_token token". */
public class ResponseTypes {
    private final Set<String> types = new HashSet<>();

    public ResponseTypes(String responseType) {
        if (responseType != null) {
            types.addAll(Arrays.asList(responseType.trim().split("\\s+")));
        }
    }

    public boolean hasIdToken() {
        return types.contains("id_token");
    }

    public boolean hasAccessToken() {
        return types.contains("token");
    }

    /** A refresh token comes with the authorization code. */
    public boolean hasRefreshToken() {
        return types.contains("code");
    }
}
