/*
 * Pages per sheet layouts: 1, 2 and 4 pages.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Pages per sheet.
 */
final class Layouts {
    static final List<String> DEFAULT = list("1in1", "2in1", "4in1");

    private Layouts() {
    }
}
