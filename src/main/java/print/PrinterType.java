/*
 * Maps the numeric print engine code a device reports to an enum constant, falling back to
 * UNKNOWN.
 */
package print;

/**
 * Print engine of a device, as the device reports it by number.
 */
public enum PrinterType {
    UNKNOWN(0),
    PRINT_INKJET(1),
    PRINT_LASER(2);

    private final int value;

    PrinterType(int value) {
        this.value = value;
    }

    /**
     * A missing or unknown number gives UNKNOWN.
     */
    public static PrinterType fromValue(Integer value) {
        if (value != null) {
            for (PrinterType type : values()) {
                // value is unboxed for the comparison; for example 2 matches PRINT_LASER, while 5
                // matches nothing and falls through to UNKNOWN.
                if (type.value == value) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
