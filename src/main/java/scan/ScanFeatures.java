/*
 * Mutable holder of a device's scan capabilities; settings is created empty with the object, and
 * every other field keeps its default (null or false) until filled.
 */
package scan;

import java.util.List;

/**
 * Scan capabilities of a device.
 */
public class ScanFeatures {
    public String protocolMode;
    public ScannerType scannerType;
    public boolean skipBlankPage;
    public device.HorizontalAlignment horizontalAlignment;
    public device.VerticalAlignment verticalAlignment;
    public LongPaperSupport longPaperSupport;
    public boolean jpegSupported;
    public boolean autoCrop;
    public boolean cardScan;
    public boolean multiFeedDetection;
    public List<String> options;
    public DocumentSize maxDocumentSize;
    public final ScanSettings settings = new ScanSettings();
}
