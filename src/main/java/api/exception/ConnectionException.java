/*
 * An ApiException with no message, so ApiException handlers also catch it.
 */
package api.exception;

public class ConnectionException extends ApiException {
}
