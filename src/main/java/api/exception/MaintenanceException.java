/*
 * Adds no fields; only its type tells it apart from ServiceException.
 */
package api.exception;

/** The service is under maintenance; the message is the announce text. */
public class MaintenanceException extends ServiceException {
    public MaintenanceException(String message) {
        super(message);
    }
}
