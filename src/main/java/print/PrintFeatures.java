/*
 * Mutable holder of a device's print capabilities; pdls and settings are created empty with the
 * object, while the other fields stay null until filled.
 */
package print;

import java.util.ArrayList;
import java.util.List;

/**
 * Print capabilities: the page description languages (pdl is the one to use) and the settings.
 */
public class PrintFeatures {
    public device.Series series;
    public PrinterType printerType;
    public Pdl pdl;
    public final List<Pdl> pdls = new ArrayList<>();
    public final PrintSettings settings = new PrintSettings();
}
