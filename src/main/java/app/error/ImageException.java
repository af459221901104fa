package app.error;

/**
 * A scanned image file could not be read.
 */
public class ImageException extends Exception {
}
