// Stand-in for the native TIFF engine's loader: hands out the TIFF writer.
package encoder;

public final class EncoderFactory {

    private EncoderFactory() {
    }

    public static Encoder create() {
        return new Encoder();
    }
}
