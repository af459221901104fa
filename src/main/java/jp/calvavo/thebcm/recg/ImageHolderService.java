/*
 * Binding returns a LocalBinder whose getService() hands back this instance, so callers in the
 * same process call its methods directly. The two RecognizeParams holders are created once and
 * never replaced, so callers fill them in place. The photo bytes and the pending flag are plain
 * fields with no locking.
 */
package jp.calvavo.thebcm.recg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import scan.RecognizeParams;

/**
 * Keeps the images of the card being registered while the app moves between screens: the photo
 * just taken, and the finished front and back images. Started and bound by each screen, so it
 * lives on between them.
 */
public class ImageHolderService extends Service {

    public class LocalBinder extends Binder {
        public ImageHolderService getService() {
            return ImageHolderService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();

    private final RecognizeParams frontImage = new RecognizeParams();
    private final RecognizeParams backImage = new RecognizeParams();
    private byte[] imageData = null;
    /**
     * Set by setImageData and markBusy and never cleared in this class, so once true it stays true
     * for the life of the service.
     */
    private boolean pending = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Stores a photo from the camera; the card's images are now being worked on. */
    public void setImageData(byte[] jpeg) {
        // The array is stored as given, without a copy, so the caller must not change it
        // afterwards.
        imageData = jpeg;
        pending = true;
    }

    /** The last photo from the camera, JPEG. */
    public byte[] getImageData() {
        return imageData;
    }

    /** The holders are being filled from scanned pages. */
    public void markBusy() {
        pending = true;
    }

    /** True once a photo or scanned page has been handed over. */
    public boolean hasPendingImage() {
        return pending;
    }

    /** The finished front image. */
    public RecognizeParams getFrontImage() {
        return frontImage;
    }

    /** The finished back image. */
    public RecognizeParams getBackImage() {
        return backImage;
    }
}
