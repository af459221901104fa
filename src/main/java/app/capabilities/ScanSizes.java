/*
 * Scan size lists built with join: A3 and small variants extend a base list for flatbed or feeder,
 * so each variant keeps the base entries first.
 */
package app.capabilities;

import device.PaperSize;

import java.util.List;

import static app.capabilities.ConstantLists.join;
import static app.capabilities.ConstantLists.list;

/**
 * Paper sizes a scanner offers per way the page passes it (flatbed, feeder; with A3 and small sizes).
 */
final class ScanSizes {
    static final List<PaperSize> FLATBED = list(PaperSize.A4, PaperSize.Letter, PaperSize.A5, PaperSize.A6, PaperSize.B5, PaperSize.BusinessCard, PaperSize.Photo4x6, PaperSize.PhotoL);
    static final List<PaperSize> FLATBED_A3 = join(FLATBED, PaperSize.A3, PaperSize.B4, PaperSize.Ledger);
    static final List<PaperSize> ADF = list(PaperSize.A4, PaperSize.Letter, PaperSize.Legal, PaperSize.A5, PaperSize.B5, PaperSize.Executive);
    /**
     * Nine entries: the six ADF sizes, then A3, B4 and Ledger.
     */
    static final List<PaperSize> ADF_A3 = join(ADF, PaperSize.A3, PaperSize.B4, PaperSize.Ledger);
    /**
     * The small variant adds A6 and BusinessCard to the plain feeder list.
     */
    static final List<PaperSize> ADF_SMALL = join(ADF, PaperSize.A6, PaperSize.BusinessCard);
    /**
     * Built on ADF_A3, so eleven entries: ADF's six, the three A3 sizes, then the two small sizes.
     */
    static final List<PaperSize> ADF_A3_SMALL = join(ADF_A3, PaperSize.A6, PaperSize.BusinessCard);

    private ScanSizes() {
    }
}
