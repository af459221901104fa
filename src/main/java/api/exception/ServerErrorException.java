/*
 * An ApiException that GoogleRequest.checkStatus throws for any status of 500 or above.
 */
package api.exception;

public class ServerErrorException extends ApiException {
}
