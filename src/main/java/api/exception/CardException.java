/*
 * A checked exception with no message, separate from ApiException.
 */
package api.exception;

public class CardException extends Exception {
}
