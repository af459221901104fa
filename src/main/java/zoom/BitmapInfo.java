/*
 * Copies a bitmap's width and height when of is called, so later changes to the bitmap are not
 * reflected; a null bitmap throws.
 */
package zoom;

import android.graphics.Bitmap;

/**
 * The size of a bitmap shown in a zoomable view.
 */
public class BitmapInfo {

    private final int width;
    private final int height;

    private BitmapInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BitmapInfo of(Bitmap bitmap) {
        return new BitmapInfo(bitmap.getWidth(), bitmap.getHeight());
    }
}
