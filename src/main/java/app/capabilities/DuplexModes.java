/*
 * Duplex choices: one-sided only, or one-sided plus long and short edge binding.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * One-sided and two-sided choices.
 */
final class DuplexModes {
    static final List<String> SIMPLEX_ONLY = list("Simplex");
    static final List<String> WITH_DUPLEX = list("Simplex", "DuplexLongEdge", "DuplexShortEdge");

    private DuplexModes() {
    }
}
