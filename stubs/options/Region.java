// Stand-in for the Brother scanner SDK (device region).
package options;

public enum Region {
    Japan
}
