// Stand-in for the Yahoo! JAPAN YConnect SDK: the authorization response carries an error or does not belong to this request.
package u7;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
