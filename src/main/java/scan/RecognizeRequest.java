/*
 * Immutable description of one scan clip job: the mode to run, the input JPEG if any, a rotation
 * angle and a flag that lets the caller tell which page the answer belongs to.
 */
package scan;

/**
 * One job for the scan clip service. data is a JPEG for SOURCE, SCANNER and PRE_ROTATE and null
 * for the modes that work on the images kept from an earlier request.
 */
public class RecognizeRequest {

    private final RecognizeMode mode;
    /**
     * The array is stored as passed, not copied, so changing it after building the request changes
     * what the job sees.
     */
    private final byte[] data;
    private final int angle;
    private final boolean currentImage;

    /**
     * @param currentImage true for the card's current (front) image, false for the other page. The
     *                     flag is handed back unchanged in the result.
     */
    public RecognizeRequest(RecognizeMode mode, byte[] data, int angle, boolean currentImage) {
        this.mode = mode;
        this.data = data;
        this.angle = angle;
        this.currentImage = currentImage;
    }

    public RecognizeMode getMode() {
        return mode;
    }

    public byte[] getData() {
        return data;
    }

    /** Rotation in degrees for ROTATE. */
    public int getAngle() {
        return angle;
    }

    public boolean isCurrentImage() {
        return currentImage;
    }
}
