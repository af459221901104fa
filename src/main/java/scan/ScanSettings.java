/*
 * Plain holder of scan job options; all fields start null, and paper sizes are looked up per
 * ScanMode, not per ScanSource.
 */
package scan;

import java.util.List;
import java.util.Map;

/**
 * Choices a scan job may use; the paper sizes depend on the way the page passes the scanner.
 */
public class ScanSettings {
    public List<ScanSource> sources;
    public Map<ScanMode, List<device.PaperSize>> sizesBySource;
    public List<String> duplexModes;
    public List<device.ColorMode> colorModes;
    public List<Integer> resolutions;
    public List<String> formats;
}
