/*
 * Mutable holder for one card side's finished images: each field is set separately and read back
 * later, and clear empties all of them and sets rotation back to 0, so the same holder can be
 * refilled for another card.
 */
package scan;

import android.graphics.Bitmap;

/**
 * Holds the finished images of one side of a card between screens (filled from a
 * {@link RecognizeResult}, uploaded with the card).
 */
public class RecognizeParams {

    private byte[] imageData;
    private byte[] clip;
    private byte[] thumbnail;
    private Bitmap preview;
    private Bitmap bitmap;
    /**
     * Rotation in degrees; 0 both initially and after clear.
     */
    private int rotation;

    /** The finished card image, JPEG. */
    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /** The finished card image from the encoder. */
    public byte[] getClip() {
        return clip;
    }

    public void setClip(byte[] clip) {
        this.clip = clip;
    }

    /** A small JPEG of the card. */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Only drops the references to the arrays and bitmaps without recycling the bitmaps, so a
     * bitmap still shown elsewhere stays usable.
     */
    public void clear() {
        imageData = null;
        clip = null;
        thumbnail = null;
        preview = null;
        bitmap = null;
        rotation = 0;
    }
}
