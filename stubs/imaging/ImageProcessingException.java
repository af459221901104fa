// Stand-in for the native clip engine's error report: an engine call failed with an error code
// (6: orientation undecided, 8: no card corners found).
package imaging;

public class ImageProcessingException extends Exception {

    private final int code;

    public ImageProcessingException(int code) {
        super("Image processing failed with code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
