/*
 * Margin choices: normal and borderless.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Margin choices.
 */
final class MarginOptions {
    static final List<String> DEFAULT = list("Normal", "Borderless");

    private MarginOptions() {
    }
}
