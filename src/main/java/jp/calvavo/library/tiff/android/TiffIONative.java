/*
 * Loads the tiff library and compresses an image handle into bytes.
 */
package jp.calvavo.library.tiff.android;

public class TiffIONative {

    static {
        // tiff がlibTiffのライブラリ
        System.loadLibrary("tiff");
    }

    public native byte[] compress(long imageHandle);
}
