/*
 * Scaling choices in percent, from 25 up to 200.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Scalings in percent.
 */
final class Scalings {
    static final List<Integer> DEFAULT = list(25, 50, 100, 150, 200);

    private Scalings() {
    }
}
