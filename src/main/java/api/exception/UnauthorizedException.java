/*
 * Thrown for 401, and for 400 when asked; MobileLoginExecutor catches it once to log in again.
 */
package api.exception;

public class UnauthorizedException extends Exception {
}
