/*
 * An ApiException that GoogleRequest.checkStatus throws for unexpected non-200 statuses.
 */
package api.exception;

public class ResponseException extends ApiException {
}
