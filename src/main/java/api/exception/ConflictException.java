/*
 * A checked exception with no message, declared by many service requests.
 */
package api.exception;

public class ConflictException extends Exception {
}
