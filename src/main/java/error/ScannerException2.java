package error;

/**
 * The chosen scanner app is not set or cannot be started.
 */
public class ScannerException2 extends Exception {
}
