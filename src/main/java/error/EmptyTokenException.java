package error;

/**
 * The mobile token field was left empty; shown to the user as an input error.
 */
public class EmptyTokenException extends Exception {
}
