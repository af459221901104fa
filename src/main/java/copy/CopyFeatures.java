/*
 * Copy capability of a device: whether copying is offered and its function level.
 */
package copy;

/**
 * Copy capabilities: whether copying is offered and the device's copy function level.
 */
public class CopyFeatures {
    public boolean enabled;
    public int level;
}
