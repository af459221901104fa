/*
 * Scan resolutions in dpi; HIGH and ULTRA hold only the added values, so a full list is STANDARD
 * plus them, e.g. 100, 200, 300, 600.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Scan resolutions in dpi: standard, and the high and ultra additions.
 */
final class Resolutions {
    static final List<Integer> STANDARD = list(100, 200, 300);
    static final List<Integer> HIGH = list(600);
    static final List<Integer> ULTRA = list(1200);

    private Resolutions() {
    }
}
