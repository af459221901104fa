/*
 * Media type names, one list for laser engines and one for inkjet engines.
 */
package app.capabilities;

import java.util.List;

import static app.capabilities.ConstantLists.list;

/**
 * Media a printer takes, per engine.
 */
final class MediaTypes {
    static final List<String> LASER = list("Plain", "Thin", "Thick", "Recycled", "Envelope", "Label");
    static final List<String> INKJET = list("Plain", "InkjetPaper", "Glossy", "Transparency");

    private MediaTypes() {
    }
}
