/*
 * A checked exception with no message, outside the ApiException family.
 */
package api.exception;

public class NotFoundException extends Exception {
}
