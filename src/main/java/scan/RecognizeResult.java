/*
 * Immutable answer of the scan clip service for one request. The constructor takes every output a
 * mode can produce at once; outputs the mode did not make are passed as null, so readers must
 * check each image field. currentImage repeats the request's flag so a receiver can match the
 * result to the page it belongs to.
 */
package scan;

import android.graphics.Bitmap;

/**
 * What the scan clip service made of a {@link RecognizeRequest}. Fields a mode does not produce
 * are null.
 */
public class RecognizeResult {

    private final RecognizeMode mode;
    private final byte[] imageData;
    private final byte[] clip;
    private final byte[] thumbnail;
    private final Bitmap preview;
    private final Bitmap bitmap;
    /**
     * An int cannot be null, so unlike the image fields it always carries a value, even for modes
     * that apply no rotation.
     */
    private final int rotation;
    private final boolean currentImage;

    /**
     * @param imageData    the finished card image, JPEG
     * @param clip         the finished card image from the encoder (the upload's binary part)
     * @param thumbnail    a small JPEG, at most 200 px per side
     * @param preview      a bitmap of at most 400 px per side
     * @param bitmap       a bitmap of at most 2048 px per side (SOURCE: the whole photo)
     * @param rotation     the rotation in degrees applied to the images
     * @param currentImage the flag of the request
     */
    public RecognizeResult(RecognizeMode mode, byte[] imageData, byte[] clip, byte[] thumbnail,
            Bitmap preview, Bitmap bitmap, int rotation, boolean currentImage) {
        this.mode = mode;
        // Arrays and bitmaps are kept as passed, without copies.
        this.imageData = imageData;
        this.clip = clip;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.bitmap = bitmap;
        this.rotation = rotation;
        this.currentImage = currentImage;
    }

    public RecognizeMode getMode() {
        return mode;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public byte[] getClip() {
        return clip;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isCurrentImage() {
        return currentImage;
    }
}
