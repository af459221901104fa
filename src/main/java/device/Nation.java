/*
 * Sales region of a device.
 */
package device;

/**
 * Sales region of a device; it adds regional paper sizes.
 */
public enum Nation {
    Japan, EastAsia
}
