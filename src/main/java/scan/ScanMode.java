/*
 * Names the paths a page can take through a scanner; also keys sizesBySource in ScanSettings.
 */
package scan;

/**
 * Way a page passes the scanner: flatbed, feeder one side, feeder both sides.
 */
public enum ScanMode {
    FlatbedScan, ADFSimplexScan, ADFDuplexScan
}
