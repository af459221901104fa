/*
 * Checked base of ConnectionException, ResponseException and ServerErrorException; carries no
 * message.
 */
package api.exception;

public class ApiException extends Exception {
}
