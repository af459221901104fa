/*
 * Thrown for status 403 by GoogleRequest.checkStatus; carries no message.
 */
package api.exception;

public class ForbiddenException extends Exception {
}
