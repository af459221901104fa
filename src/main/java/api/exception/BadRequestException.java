/*
 * A checked exception with no message, outside the ApiException hierarchy.
 */
package api.exception;

public class BadRequestException extends Exception {
}
