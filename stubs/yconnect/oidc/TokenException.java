// Stand-in for the Yahoo! JAPAN YConnect SDK: an id token is malformed or signed with an algorithm other than RS256.
package yconnect.oidc;

public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}
