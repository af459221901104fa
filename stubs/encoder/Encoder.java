// Stand-in for the native TIFF engine (TiffIONative.compress): writes the image as an
// uncompressed bilevel baseline TIFF (black where a pixel is darker than mid grey) with its
// resolution in dpi.
package encoder;

import android.graphics.Bitmap;

import imaging.ImageProcessingException;
import imaging.ProcessedImage;

import java.io.ByteArrayOutputStream;

/**
 * Writes a little-endian, uncompressed, one-strip TIFF at one bit per pixel: a bit is set where
 * luminance is below 128, and rows are padded to whole bytes, so 10 pixels take 2 bytes. The
 * 12-entry IFD sits at 8, the two dpi rationals at 158 and the strip at 174; an unknown resolution
 * becomes 300 dpi.
 */
public class Encoder {

    private static final int ENTRY_COUNT = 12;

    public byte[] encode(ProcessedImage image) throws ImageProcessingException {
        if (image == null || image.getBitmap().isRecycled()) {
            throw new ImageProcessingException(3);
        }
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] strip = new byte[rowBytes * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = row[x];
                int lum = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                if (lum < 128) {
                    // WhiteIsZero: a set bit is black.
                    strip[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        int dpi = image.getResolution() > 0 ? (int) Math.round(image.getResolution()) : 300;

        int ifdOffset = 8;
        int ifdSize = 2 + ENTRY_COUNT * 12 + 4;
        int resolutionOffset = ifdOffset + ifdSize;
        int dataOffset = resolutionOffset + 16;

        ByteArrayOutputStream out = new ByteArrayOutputStream(dataOffset + strip.length);
        // Little-endian header.
        out.write('I');
        out.write('I');
        writeShort(out, 42);
        writeInt(out, ifdOffset);

        writeShort(out, ENTRY_COUNT);
        writeEntry(out, 256, 4, 1, width);              // ImageWidth
        writeEntry(out, 257, 4, 1, height);             // ImageLength
        writeEntry(out, 258, 3, 1, 1);                  // BitsPerSample
        writeEntry(out, 259, 3, 1, 1);                  // Compression: none
        writeEntry(out, 262, 3, 1, 0);                  // PhotometricInterpretation: WhiteIsZero
        writeEntry(out, 273, 4, 1, dataOffset);         // StripOffsets
        writeEntry(out, 277, 3, 1, 1);                  // SamplesPerPixel
        writeEntry(out, 278, 4, 1, height);             // RowsPerStrip
        writeEntry(out, 279, 4, 1, strip.length);       // StripByteCounts
        writeEntry(out, 282, 5, 1, resolutionOffset);   // XResolution
        writeEntry(out, 283, 5, 1, resolutionOffset + 8); // YResolution
        writeEntry(out, 296, 3, 1, 2);                  // ResolutionUnit: inch
        writeInt(out, 0);                               // no further IFD

        writeInt(out, dpi);
        writeInt(out, 1);
        writeInt(out, dpi);
        writeInt(out, 1);

        out.write(strip, 0, strip.length);
        return out.toByteArray();
    }

    private static void writeEntry(ByteArrayOutputStream out, int tag, int type, int count, int value) {
        writeShort(out, tag);
        writeShort(out, type);
        writeInt(out, count);
        if (type == 3) {
            // A SHORT value sits left-justified in the 4-byte field.
            writeShort(out, value);
            writeShort(out, 0);
        } else {
            writeInt(out, value);
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }
}
