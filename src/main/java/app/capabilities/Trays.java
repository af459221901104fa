/*
 * Paper tray names: automatic, tray 1 and manual feed.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Paper trays.
 */
final class Trays {
    static final List<String> DEFAULT = list("Auto", "Tray1", "ManualFeed");

    private Trays() {
    }
}
