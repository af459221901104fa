/*
 * A checked exception with no message, declared by the service requests.
 */
package api.exception;

public class LicenseException extends Exception {
}
