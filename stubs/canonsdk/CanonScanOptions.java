// Stand-in for the Canon CaptureOnTouch SDK helper: the scan settings of a result intent
// ("Key=Value;Key=Value").
package canonsdk;

public class CanonScanOptions {

    private final String settings;

    public CanonScanOptions(String settings) {
        this.settings = settings;
    }

    public String getSettings() {
        return settings;
    }
}
