// Stand-in for the Yahoo! JAPAN YConnect SDK: an id token's claims do not match (issuer, audience, nonce, expiry, at_hash).
package yconnect.oidc;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
