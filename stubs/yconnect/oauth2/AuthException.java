// Stand-in for the Yahoo! JAPAN YConnect SDK: the authorization response carries an error or does not belong to this request.
package yconnect.oauth2;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
