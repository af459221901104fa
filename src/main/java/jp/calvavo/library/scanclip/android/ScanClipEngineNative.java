/*
 * Declares the ScanClip engine's native image operations. Images stay on the native side, and
 * calls pass them around as long handles, such as the one decodeNV21 returns. freeImage takes such
 * a handle. The static block loads the engine's libraries when the class is first initialized. If
 * a library is missing, class loading fails before any method runs.
 */
package jp.calvavo.library.scanclip.android;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

/**
 * ScanClip Engine用JNIライブラリ
 */
public class ScanClipEngineNative {

    static {
        // mdcalloc9 imgadv_smart mdcimgio imgenh eContactLib12 tbm がScanClipのライブラリ
        System.loadLibrary("mdcalloc9");
        // Libraries load one at a time in this order. If one call throws, the libraries after it
        // are not loaded.
        System.loadLibrary("mdcimgio");
        System.loadLibrary("imgadv_smart");
        System.loadLibrary("imgenh");
        System.loadLibrary("eContactLib12");
        System.loadLibrary("tbm");
    }

    /**
     * 画像バッファを生成する
     * @param width 画像の幅
     * @param height 画像の高さ
     * @param data YUV形式の画像データ
     * @return 生成された画像バッファ構造体のポインタ
     */
    public native long decodeNV21(int width, int height, byte[] data);
    public native long decodeImageSCL(byte[] data);
    public native long rotateImage(long pImage, int degree);
    public native long shrinkImage(long pImage, double ratio);
    public native long correctPerspectiveDistortionAndCrop(long pImage, IntBuffer coordinates);
    public native double estimateRatio(IntBuffer coordinates);
    public native boolean searchTransformCoordinates(long pImage, IntBuffer coordinates);
    public native long enhanceCameraImage(long pImage, int aspectRatio);
    public native long binarizeCameraImage(long pImage);
    public native long binarizeScannerImage(long pImage);
    public native long reverseAutomatically(long pImage);
    public native long cloneImage(long pImage);
    public native byte[] compressImage(long pImage, int type, int threshold);
    /**
     * Handles are plain long values that Java does not track, so only the code holding a handle
     * can pass it here.
     */
    public native void freeImage(long pImage);
    public native int getErrorCode();
    public native void setCardDPI(long pImage);
    public native int getErrorCodeBin();
    public native void getBitmap(long pImage, Bitmap bitmap, int width, int height, int widthAlign, int alpha);
    public native int getImageWidth(long pImage);
    public native int getImageHeight(long pImage);
    public native int getImageDepth(long pImage);
    public native int getImageDPI(long pImage);
    public native int getImageVDPI(long pImage);
    public native int getImageYDPI(long pImage);

}
