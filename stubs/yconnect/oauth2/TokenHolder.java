// Stand-in for the Yahoo! JAPAN YConnect SDK's access token holder.
package yconnect.oauth2;

public class TokenHolder {
    private final String token;

    public TokenHolder(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
