/*
 * Print quality names, two for laser engines and four for inkjet engines.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Print qualities, per engine.
 */
final class PrintQualities {
    static final List<String> LASER = list("Normal", "Fine");
    static final List<String> INKJET = list("Draft", "Normal", "Fine", "Photo");

    private PrintQualities() {
    }
}
