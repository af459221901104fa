package error;

/**
 * The chosen scanner app is not set or cannot be started.
 */
public class ScannerAppException extends Exception {
}
