// Stand-in for the native clip engine's image handle: a Bitmap and its resolution in ppi (0 when
// unknown).
package imaging;

import android.graphics.Bitmap;

public class ProcessedImage {

    private final Bitmap bitmap;
    private final double resolution;

    public ProcessedImage(Bitmap bitmap, double resolution) {
        this.bitmap = bitmap;
        this.resolution = resolution;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public double getResolution() {
        return resolution;
    }
}
