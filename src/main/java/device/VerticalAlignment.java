/*
 * Declares a single constant, TOP, so TOP is the only value this type can hold.
 */
package device;

/**
 * Where a scanner starts a page along its feed direction.
 */
public enum VerticalAlignment {
    TOP
}
