/*
 * Names the paper sources a scan can come from, including letting the device decide.
 */
package scan;

/**
 * Paper source a scan can be taken from; AUTO lets the device choose.
 */
public enum ScanSource {
    AUTO, FB, ADF
}
