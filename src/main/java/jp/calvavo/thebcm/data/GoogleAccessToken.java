/*
 * Immutable pair of an access token string and a long expire value, both fixed at construction and
 * exposed through getters only.
 */
package jp.calvavo.thebcm.data;

public class GoogleAccessToken {
    private String accessToken;
    private long expire;

    public GoogleAccessToken(String accessToken, long expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpire() {
        return expire;
    }
}
