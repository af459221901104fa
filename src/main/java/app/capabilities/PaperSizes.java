/*
 * Paper size lists for printers. STANDARD extends BASIC with photo sizes; JAPAN and EAST_ASIA hold
 * only the regional additions; each A3 list extends its base list with the larger sizes.
 */
package app.capabilities;

import device.PaperSize;

import java.util.List;

import static app.capabilities.ConstantLists.join;
import static app.capabilities.ConstantLists.list;

/**
 * Paper sizes a printer offers: base lists per engine, regional additions, A3 variants.
 */
final class PaperSizes {
    static final List<PaperSize> BASIC = list(PaperSize.A4, PaperSize.Letter, PaperSize.A5, PaperSize.A6, PaperSize.Executive);
    /**
     * Example: the five BASIC sizes followed by Photo4x6 and Photo2L, seven entries.
     */
    static final List<PaperSize> STANDARD = join(BASIC, PaperSize.Photo4x6, PaperSize.Photo2L);
    static final List<PaperSize> JAPAN = list(PaperSize.B5, PaperSize.Hagaki, PaperSize.PhotoL);
    static final List<PaperSize> EAST_ASIA = list(PaperSize.B5, PaperSize.Folio);
    /**
     * Nine entries: STANDARD's seven, then A3 and Ledger.
     */
    static final List<PaperSize> STANDARD_A3 = join(STANDARD, PaperSize.A3, PaperSize.Ledger);
    /**
     * Example: B5, Hagaki, PhotoL, then B4; still additions only, not a full list.
     */
    static final List<PaperSize> JAPAN_A3 = join(JAPAN, PaperSize.B4);
    static final List<PaperSize> EAST_ASIA_A3 = join(EAST_ASIA, PaperSize.B4);

    private PaperSizes() {
    }
}
