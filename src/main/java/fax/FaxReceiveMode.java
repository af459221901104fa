/*
 * Each constant keeps the number the device uses for it, and fromValue maps a number back by
 * searching all five constants in turn.
 */
package fax;

/**
 * What a device does with a received fax, numbered as the device reports it.
 */
public enum FaxReceiveMode {
    Print(0),
    Storage(1),
    StoragePrint(2),
    Cache(3),
    CachePrint(4);

    private final int value;

    FaxReceiveMode(int value) {
        this.value = value;
    }

    /**
     * An unknown number gives Print, the mode every fax device has.
     */
    public static FaxReceiveMode fromValue(int value) {
        // For example 3 gives Cache, while 7 or -1 match nothing and fall back to Print.
        for (FaxReceiveMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return Print;
    }
}
