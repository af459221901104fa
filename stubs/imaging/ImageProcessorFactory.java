// Stand-in for the native clip engine's loader: hands out the Bitmap-based engine.
package imaging;

public final class ImageProcessorFactory {

    private static ImageProcessor shared;

    private ImageProcessorFactory() {
    }

    public static ImageProcessor create() {
        return new ImageProcessor();
    }

    public static synchronized ImageProcessor getInstance() {
        if (shared == null) {
            shared = new ImageProcessor();
        }
        return shared;
    }
}
