/*
 * Gives each series two fixed flags, set once by the constructor and only read back through
 * usesDevicePrintInfo and usesDeviceScanInfo. Callers check them to choose between what the device
 * reports and the static model table. For every constant shown the two flags are equal, yet print
 * and scan are asked about separately.
 */
package device;

/**
 * Product series of a device. It tells whether the print and scan capabilities come from what the
 * device reports or from the static model table.
 */
public enum Series {
    /** Older models: everything comes from the model table. */
    Legacy(false, false),
    /** Current models that report their print and scan capabilities. */
    Standard(true, true),
    /** Small colour laser models; they report their capabilities too. */
    SuperLow4C(true, true),
    /** Sheet-fed document scanners, described by the model table. */
    ADS(false, false);

    private final boolean devicePrintInfo;
    private final boolean deviceScanInfo;

    Series(boolean devicePrintInfo, boolean deviceScanInfo) {
        this.devicePrintInfo = devicePrintInfo;
        this.deviceScanInfo = deviceScanInfo;
    }

    public boolean usesDevicePrintInfo() {
        return devicePrintInfo;
    }

    public boolean usesDeviceScanInfo() {
        return deviceScanInfo;
    }
}
