/*
 * Special print mode names; DEFAULT holds only "None", EXTENDED adds three modes.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Special print modes; EXTENDED for devices that report them.
 */
final class SpecialModes {
    static final List<String> DEFAULT = list("None");
    static final List<String> EXTENDED = list("None", "TonerSave", "Poster", "Watermark");

    private SpecialModes() {
    }
}
