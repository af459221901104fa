// Stand-in for the Brother scanner SDK (duplex mode of a scan).
package options;

public enum DuplexMode {
    FlipOnShortEdge
}
