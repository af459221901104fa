/*
 * Scan output formats: JPEG and PDF.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Scan file formats.
 */
final class ScanFormats {
    static final List<String> DEFAULT = list("JPEG", "PDF");

    private ScanFormats() {
    }
}
