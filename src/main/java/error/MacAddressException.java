package error;

/**
 * The device id (the Wi-Fi MAC address) could not be read.
 */
public class MacAddressException extends Exception {
}
