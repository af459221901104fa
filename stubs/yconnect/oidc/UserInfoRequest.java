// Stand-in for the Yahoo! JAPAN YConnect SDK's UserInfo request.
package yconnect.oidc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import yconnect.api.ApiException;

/**
 * GETs the UserInfo endpoint with the access token as Bearer token. With the system property
 * thebcm.standins set, it calls thebcm.standins + "/yahoo/userinfo" instead of the configured URL.
 */
public class UserInfoRequest {
    private final String accessToken;
    private String url;
    private String method;

    public UserInfoRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public void configure(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public UserInfoResponse execute() throws ApiException {
        String base = System.getProperty("thebcm.standins");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base != null ? base + "/yahoo/userinfo" : url).openConnection();
            try {
                c.setRequestMethod(method);
                c.setRequestProperty("Authorization", "Bearer " + accessToken);
                int status = c.getResponseCode();
                if (status != 200) {
                    throw new ApiException("UserInfo HTTP " + status);
                }
                JSONObject o = new JSONObject(read(c.getInputStream()));
                return new UserInfoResponse(o.optString("sub", null), o.optString("email", null), o.optString("name", null));
            } finally {
                c.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new ApiException("UserInfo failed: " + e);
        }
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
