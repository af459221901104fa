package error;

/**
 * The e-mail address field was left empty; shown to the user as an input error.
 */
public class EmptyEmailException extends Exception {
}
