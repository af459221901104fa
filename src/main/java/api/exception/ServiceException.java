/*
 * A checked exception with an optional message; MaintenanceException passes its text through.
 */
package api.exception;

public class ServiceException extends Exception {
    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}
