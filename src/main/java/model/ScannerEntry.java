/*
 * Pairs a discovered scanner's DeviceInfo with whether it scans both sides; both values are fixed
 * in the constructor and only read afterwards.
 */
package model;

import device.DeviceInfo;

/**
 * A scanner found on the network and whether it scans both sides.
 */
public class ScannerEntry {

    private final boolean duplex;
    private final DeviceInfo scanner;

    public ScannerEntry(boolean duplex, DeviceInfo scanner) {
        this.duplex = duplex;
        this.scanner = scanner;
    }

    public DeviceInfo getScanner() {
        return scanner;
    }

    public boolean isDuplex() {
        return duplex;
    }
}
