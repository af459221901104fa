package error;

/**
 * The server could not be reached. Shown in place of a ConnectionException where the screen stays open instead of offering a retry.
 */
public class NetworkException extends Exception {
}
