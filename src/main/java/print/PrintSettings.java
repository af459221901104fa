/*
 * Plain holder of the options a device offers for a print job; every list starts null and
 * maxCopies starts at 0 until a caller fills them.
 */
package print;

import java.util.List;

/**
 * Choices a print job may use.
 */
public class PrintSettings {
    public List<device.PaperSize> paperSizes;
    public List<String> mediaTypes;
    public List<String> qualities;
    public List<device.ColorMode> colorModes;
    public List<String> duplexModes;
    public List<String> specialModes;
    public List<String> trays;
    public List<String> layouts;
    public List<String> orientations;
    public List<String> marginOptions;
    public List<Integer> scalings;
    public int maxCopies;
}
