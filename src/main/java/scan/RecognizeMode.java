package scan;

/**
 * What a {@link RecognizeRequest} asks the scan clip service to do.
 */
public enum RecognizeMode {
    /** Decode a camera photo and keep it for a later SCANCLIP. */
    SOURCE,
    /** Crop the kept camera photo to the card and finish it. */
    SCANCLIP,
    /** Rotate the images kept by the last finish or PRE_ROTATE. */
    ROTATE,
    /** Finish a page that a document scanner delivered. */
    SCANNER,
    /** Decode a finished JPEG again and keep it for a later ROTATE. */
    PRE_ROTATE
}
