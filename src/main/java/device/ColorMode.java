/*
 * Colour or monochrome mode for printing or scanning.
 */
package device;

/**
 * Colour mode offered for printing or scanning.
 */
public enum ColorMode {
    Color, Mono
}
