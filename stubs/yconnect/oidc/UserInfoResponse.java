// Stand-in for the Yahoo! JAPAN YConnect SDK's UserInfo response.
package yconnect.oidc;

/** The signed-in user's attributes. */
public class UserInfoResponse {
    private final String sub;
    private final String email;
    private final String name;

    public UserInfoResponse(String sub, String email, String name) {
        this.sub = sub;
        this.email = email;
        this.name = name;
    }

    public String getSub() {
        return sub;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
