package scanner;

/**
 * A scanner setting was rejected, for example a scanner address that is not a valid host.
 */
public class ScannerException extends Exception {
}
