/*
 * Holds what a device reports: identity fields and one feature group per service.
 */
package device;

/**
 * What one device offers. A feature group stays null when the device does not report its service.
 */
public class DeviceCapabilities {
    /**
     * The region decides which regional paper sizes are added.
     */
    public Nation nation;
    public String modelName;
    public String serialNumber;
    public String nodeName;
    public print.PrintFeatures print;
    public scan.ScanFeatures scan;
    public copy.CopyFeatures copy;
    public fax.FaxFeatures fax;
}
