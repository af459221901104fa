/*
 * Tells a standalone sheet-fed scanner apart from the scanner built into a multi-function device.
 */
package scan;

/**
 * Kind of scanner: a sheet-fed document scanner or the scanner of a multi-function centre.
 */
public enum ScannerType {
    DocumentScanner, MFCScanner
}
