// Stand-in for the Yahoo! JAPAN YConnect SDK's id token verifier object.
package yconnect.oidc;

/** Holds the client id that id tokens are checked against (the check itself is TokenVerifier.verify). */
public class IdTokenVerifier {
    private final String clientId;

    public IdTokenVerifier(String clientId) {
        this.clientId = clientId;
    }
}
