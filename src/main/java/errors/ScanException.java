/*
 * Checked exception whose message is always the same fixed text.
 */
package errors;

/**
 * A scan on a network scanner did not finish successfully.
 */
public class ScanException extends Exception {

    public ScanException() {
        super("The scan did not finish");
    }
}
