package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Page orientations.
 */
final class Orientations {
    /**
     * Page orientation names: portrait and landscape.
     */
    static final List<String> DEFAULT = list("Portrait", "Landscape");

    private Orientations() {
    }
}
