// Stand-in for the Yahoo! JAPAN YConnect SDK: a call to a YConnect endpoint failed (network, HTTP status or response).
package yconnect.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
