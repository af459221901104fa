/*
 * Paper sizes with their portrait dimensions in inches.
 */
package device;

/**
 * Paper size with its portrait width and height in inches.
 */
public enum PaperSize {
    /**
     * Width is always the shorter side in every entry here, e.g. Ledger 11 by 17.
     */
    A3(11.69, 16.54),
    A4(8.27, 11.69),
    A5(5.83, 8.27),
    A6(4.13, 5.83),
    B4(10.12, 14.33),
    B5(7.17, 10.12),
    Letter(8.5, 11.0),
    Legal(8.5, 14.0),
    Ledger(11.0, 17.0),
    Executive(7.25, 10.5),
    Folio(8.5, 13.0),
    Photo4x6(4.0, 6.0),
    PhotoL(3.5, 5.0),
    Photo2L(5.0, 7.0),
    Hagaki(3.94, 5.83),
    BusinessCard(2.17, 3.58);

    public final double widthInches;
    public final double heightInches;

    PaperSize(double widthInches, double heightInches) {
        this.widthInches = widthInches;
        this.heightInches = heightInches;
    }
}
