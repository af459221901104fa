// Stand-in for the native clip engine (decode, rotate, shrink, card corner search, perspective
// correction, enhancement, binarisation, JPEG output) in plain Java over android.graphics.Bitmap.
// Its corner search takes the card as the region brighter than the background; it cannot judge
// text direction, so autoOrient always reports code 6 (undecided).
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageProcessor {

    /** Decoding failed. */
    public static final int ERROR_DECODE = 1;
    /** The image is too small or has no content. */
    public static final int ERROR_INVALID = 3;
    /** The text direction could not be decided. */
    public static final int ERROR_ORIENTATION = 6;
    /** No card corners were found. */
    public static final int ERROR_NO_CORNERS = 8;

    /** Width of a business card (91 mm) in inches, used to give a card photo its resolution. */
    private static final double CARD_WIDTH_INCH = 91.0 / 25.4;
    private static final int MIN_SIDE = 32;

    public ProcessedImage decode(byte[] data) throws ImageProcessingException {
        if (data == null) {
            throw new ImageProcessingException(ERROR_DECODE);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new ImageProcessingException(ERROR_DECODE);
        }
        return new ProcessedImage(toArgb(bitmap), readJfifDensity(data));
    }

    /** Converts a camera preview frame (NV21) to an image. */
    public ProcessedImage toProcessedImage(int width, int height, byte[] nv21) throws ImageProcessingException {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            throw new ImageProcessingException(ERROR_DECODE);
        }
        int[] pixels = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = (nv21[y * width + x] & 0xff) - 16;
                if (lum < 0) {
                    lum = 0;
                }
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp((int) (1.164f * lum + 1.596f * v));
                int g = clamp((int) (1.164f * lum - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * lum + 2.018f * u));
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return new ProcessedImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), 0);
    }

    /**
     * Turns counter-clockwise: the app turns a portrait camera photo by 270, which stands up the
     * image of a back camera whose sensor lies at 90 degrees.
     */
    public ProcessedImage rotate(ProcessedImage image, int degree) throws ImageProcessingException {
        check(image);
        Matrix matrix = new Matrix();
        matrix.postRotate(-degree);
        Bitmap source = image.getBitmap();
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return new ProcessedImage(rotated == source ? copyBitmap(source) : rotated, image.getResolution());
    }

    /** Resizes by ratio; the resolution follows. */
    public ProcessedImage scale(ProcessedImage image, double ratio) throws ImageProcessingException {
        check(image);
        int width = Math.max(1, (int) Math.round(image.getWidth() * ratio));
        int height = Math.max(1, (int) Math.round(image.getHeight() * ratio));
        return new ProcessedImage(resize(image.getBitmap(), width, height), image.getResolution() * ratio);
    }

    /**
     * Reduces the image to two tones (black text on white) with a threshold chosen from its
     * brightness histogram (Otsu). Mode 1 is a camera image, mode 2 a scanner image; a camera
     * image is lifted slightly towards white first, since its paper is rarely evenly lit.
     */
    public ProcessedImage downscale(ProcessedImage image, int mode) throws ImageProcessingException {
        check(image);
        int[] lum = luminance(image.getBitmap());
        int threshold = otsu(lum);
        if (mode == 1) {
            threshold = Math.max(0, threshold - 8);
        }
        int[] pixels = new int[lum.length];
        for (int i = 0; i < lum.length; i++) {
            pixels[i] = lum[i] > threshold ? 0xffffffff : 0xff000000;
        }
        return new ProcessedImage(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888), image.getResolution());
    }

    /**
     * Enhances contrast by stretching each colour channel between its 1st and 99th percentile.
     * Mode 5 is a cropped camera photo: it gets the resolution of a 91 mm wide card. Mode 4 (a
     * scanner page) keeps its resolution.
     */
    public ProcessedImage resample(ProcessedImage image, int mode) throws ImageProcessingException {
        check(image);
        Bitmap source = image.getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[][] histogram = new int[3][256];
        for (int p : pixels) {
            histogram[0][(p >> 16) & 0xff]++;
            histogram[1][(p >> 8) & 0xff]++;
            histogram[2][p & 0xff]++;
        }
        int[] low = new int[3];
        int[] high = new int[3];
        for (int c = 0; c < 3; c++) {
            low[c] = percentile(histogram[c], pixels.length, 0.01);
            high[c] = percentile(histogram[c], pixels.length, 0.99);
            if (high[c] <= low[c]) {
                low[c] = 0;
                high[c] = 255;
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = stretch((p >> 16) & 0xff, low[0], high[0]);
            int g = stretch((p >> 8) & 0xff, low[1], high[1]);
            int b = stretch(p & 0xff, low[2], high[2]);
            pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        double resolution = image.getResolution();
        if (mode == 5) {
            resolution = Math.max(width, height) / CARD_WIDTH_INCH;
        }
        return new ProcessedImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), resolution);
    }

    /** Rejects an image too small to hold a card or of one flat colour. */
    public void validate(ProcessedImage image) throws ImageProcessingException {
        check(image);
        if (image.getWidth() < MIN_SIDE || image.getHeight() < MIN_SIDE) {
            throw new ImageProcessingException(ERROR_INVALID);
        }
        int[] lum = luminance(image.getBitmap());
        int min = 255;
        int max = 0;
        for (int l : lum) {
            min = Math.min(min, l);
            max = Math.max(max, l);
        }
        if (max - min < 4) {
            throw new ImageProcessingException(ERROR_INVALID);
        }
    }

    /** Text direction is not judged here; the caller keeps the image as it is. */
    public ProcessedImage autoOrient(ProcessedImage image) throws ImageProcessingException {
        check(image);
        throw new ImageProcessingException(ERROR_ORIENTATION);
    }

    public ProcessedImage copy(ProcessedImage image) throws ImageProcessingException {
        check(image);
        return new ProcessedImage(copyBitmap(image.getBitmap()), image.getResolution());
    }

    public PerspectiveQuad detectPerspective(ProcessedImage image) throws ImageProcessingException {
        return detectQuad(image);
    }

    /**
     * Takes the card as the pixels brighter than the Otsu threshold of the whole image and returns
     * their extreme points as corners (top left, top right, bottom right, bottom left). Code 8 when
     * that region is too small, fills the whole image, or its corners span no area.
     */
    public PerspectiveQuad detectQuad(ProcessedImage image) throws ImageProcessingException {
        check(image);
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / 200);
        int[] lum = luminance(bitmap);
        int threshold = otsu(lum);
        long sampled = 0;
        long bright = 0;
        int tlX = 0, tlY = 0, trX = 0, trY = 0, brX = 0, brY = 0, blX = 0, blY = 0;
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
        int minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                sampled++;
                if (lum[y * width + x] <= threshold) {
                    continue;
                }
                bright++;
                int sum = x + y;
                int diff = x - y;
                if (sum < minSum) {
                    minSum = sum;
                    tlX = x;
                    tlY = y;
                }
                if (sum > maxSum) {
                    maxSum = sum;
                    brX = x;
                    brY = y;
                }
                if (diff > maxDiff) {
                    maxDiff = diff;
                    trX = x;
                    trY = y;
                }
                if (diff < minDiff) {
                    minDiff = diff;
                    blX = x;
                    blY = y;
                }
            }
        }
        if (sampled == 0 || bright < sampled / 10 || bright > sampled * 97 / 100) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        PerspectiveQuad quad = new PerspectiveQuad(new int[]{tlX, trX, brX, blX}, new int[]{tlY, trY, brY, blY});
        double area = Math.abs(shoelace(quad));
        if (area < (double) width * height / 20) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        return quad;
    }

    /** Maps the quad onto an upright rectangle as wide and high as its mean edge lengths. */
    public ProcessedImage correctPerspective(ProcessedImage image, PerspectiveQuad quad) throws ImageProcessingException {
        check(image);
        if (quad == null) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        int width = (int) Math.round((edge(quad, 0, 1) + edge(quad, 3, 2)) / 2);
        int height = (int) Math.round((edge(quad, 0, 3) + edge(quad, 1, 2)) / 2);
        if (width < 1 || height < 1) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            src[i * 2] = quad.getX(i);
            src[i * 2 + 1] = quad.getY(i);
        }
        float[] dst = new float[]{0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0xffffffff);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(image.getBitmap(), matrix, paint);
        return new ProcessedImage(out, image.getResolution());
    }

    /** Width over height of the quad, from its mean edge lengths. */
    public double getAspectRatio(PerspectiveQuad quad) throws ImageProcessingException {
        if (quad == null) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        double height = (edge(quad, 0, 3) + edge(quad, 1, 2)) / 2;
        if (height <= 0) {
            throw new ImageProcessingException(ERROR_NO_CORNERS);
        }
        return (edge(quad, 0, 1) + edge(quad, 3, 2)) / 2 / height;
    }

    /** JPEG of the image at the given quality, with its resolution in the JFIF header. */
    public byte[] compress(ProcessedImage image, int quality) throws ImageProcessingException {
        check(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.getBitmap().compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new ImageProcessingException(ERROR_DECODE);
        }
        byte[] jpeg = out.toByteArray();
        writeJfifDensity(jpeg, image.getResolution());
        return jpeg;
    }

    public byte[] encode(ProcessedImage image, int quality) throws ImageProcessingException {
        return compress(image, quality);
    }

    public byte[] encodeJpeg(ProcessedImage image, int quality) throws ImageProcessingException {
        return compress(image, quality);
    }

    /** Draws the region (left, top, width, height) of the image scaled onto the whole bitmap. */
    public void draw(ProcessedImage image, Bitmap target, int left, int top, int width, int height)
            throws ImageProcessingException {
        check(image);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(image.getBitmap(), new Rect(left, top, left + width, top + height),
                new Rect(0, 0, target.getWidth(), target.getHeight()), paint);
    }

    /** Frees the image; null is allowed. */
    public void release(ProcessedImage image) {
        if (image != null && !image.getBitmap().isRecycled()) {
            image.getBitmap().recycle();
        }
    }

    public void close(ProcessedImage image) {
        release(image);
    }

    private static void check(ProcessedImage image) throws ImageProcessingException {
        if (image == null || image.getBitmap().isRecycled()) {
            throw new ImageProcessingException(ERROR_INVALID);
        }
    }

    private static Bitmap toArgb(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        return converted;
    }

    private static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap resize(Bitmap source, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, width, height), paint);
        return out;
    }

    private static int[] luminance(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        return pixels;
    }

    /** The threshold that best separates the two classes of the brightness histogram. */
    private static int otsu(int[] lum) {
        int[] histogram = new int[256];
        for (int l : lum) {
            histogram[l]++;
        }
        long total = lum.length;
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (double) i * histogram[i];
        }
        double sumBack = 0;
        long weightBack = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            if (weightBack == 0) {
                continue;
            }
            long weightFore = total - weightBack;
            if (weightFore == 0) {
                break;
            }
            sumBack += (double) t * histogram[t];
            double meanBack = sumBack / weightBack;
            double meanFore = (sum - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    private static int percentile(int[] histogram, int count, double fraction) {
        long limit = (long) (count * fraction);
        long seen = 0;
        for (int i = 0; i < 256; i++) {
            seen += histogram[i];
            if (seen > limit) {
                return i;
            }
        }
        return 255;
    }

    private static int stretch(int value, int low, int high) {
        return clamp((value - low) * 255 / (high - low));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    private static double edge(PerspectiveQuad quad, int a, int b) {
        return Math.hypot(quad.getX(a) - quad.getX(b), quad.getY(a) - quad.getY(b));
    }

    private static double shoelace(PerspectiveQuad quad) {
        double area = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            area += (double) quad.getX(i) * quad.getY(j) - (double) quad.getX(j) * quad.getY(i);
        }
        return area / 2;
    }

    /** Resolution in ppi from a JFIF APP0 header right after SOI; 0 when absent or unitless. */
    private static double readJfifDensity(byte[] jpeg) {
        if (!hasJfif(jpeg)) {
            return 0;
        }
        int units = jpeg[13] & 0xff;
        int density = ((jpeg[14] & 0xff) << 8) | (jpeg[15] & 0xff);
        if (units == 1) {
            return density;
        } else if (units == 2) {
            return density * 2.54;
        }
        return 0;
    }

    private static void writeJfifDensity(byte[] jpeg, double resolution) {
        if (resolution <= 0 || !hasJfif(jpeg)) {
            return;
        }
        int density = (int) Math.min(65535, Math.round(resolution));
        jpeg[13] = 1;
        jpeg[14] = (byte) (density >> 8);
        jpeg[15] = (byte) density;
        jpeg[16] = (byte) (density >> 8);
        jpeg[17] = (byte) density;
    }

    private static boolean hasJfif(byte[] jpeg) {
        return jpeg.length > 18
                && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8
                && (jpeg[2] & 0xff) == 0xff && (jpeg[3] & 0xff) == 0xe0
                && jpeg[6] == 'J' && jpeg[7] == 'F' && jpeg[8] == 'I' && jpeg[9] == 'F' && jpeg[10] == 0;
    }
}
