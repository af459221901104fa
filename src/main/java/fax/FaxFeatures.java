/*
 * Holds one receive-settings object, created with the instance; the final field is never replaced.
 */
package fax;

/**
 * Fax capabilities of a device.
 */
public class FaxFeatures {
    public final FaxReceiveSettings receive = new FaxReceiveSettings();
}
