/*
 * Horizontal placement of a page narrower than the scan width.
 */
package device;

/**
 * Where a scanner places a page narrower than its scan width.
 */
public enum HorizontalAlignment {
    LEFT, CENTER
}
