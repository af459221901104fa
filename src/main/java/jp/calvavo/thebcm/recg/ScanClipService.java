/*
 * Runs image-processing requests for a bound service and keeps intermediate native image handles
 * in fields from one request to the next. process picks a stage by request mode, and any request
 * that carries data first frees every stored image. SOURCE decodes and rotates a photo into
 * rotatedImage and returns a preview. SCANCLIP then crops that stored image by perspective and
 * hands it to finishScan. SCANNER does the same from freshly decoded data without rotation or
 * cropping. PRE_ROTATE stores full, thumb and small images, and ROTATE reads those to produce
 * rotated encodings.
 */
package jp.calvavo.thebcm.recg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;

import app.common.Utils;

import encoder.Encoder;
import encoder.EncoderFactory;

import imaging.ImageProcessingException;
import imaging.ImageProcessor;
import imaging.ImageProcessorFactory;
import imaging.PerspectiveQuad;
import imaging.ProcessedImage;

import scan.RecognizeMode;
import scan.RecognizeRequest;
import scan.RecognizeResult;

public class ScanClipService extends QueuedTaskService<RecognizeRequest, RecognizeResult> {

    /**
     * Returned from onBind so that clients in the same process can reach this service instance
     * through getService.
     */
    private LocalBinder binder = new LocalBinder();
    private ImageProcessor imageProcessor = ImageProcessorFactory.create();
    private Encoder encoder = EncoderFactory.create();

    /**
     * Handles kept between stages. Each stage releases and nulls the ones it has consumed, and
     * releaseImages frees whatever is left.
     */
    private ProcessedImage sourceImage = null;
    private ProcessedImage rotatedImage = null;
    private ProcessedImage cropImage = null;
    private ProcessedImage scaledImage = null;
    private ProcessedImage workImage = null;
    private ProcessedImage mediumImage = null;
    private ProcessedImage fullImage = null;
    private ProcessedImage thumbImage = null;
    private ProcessedImage smallImage = null;

    /**
     * Output of the last ROTATE, replaced on every ROTATE request.
     */
    private ProcessedImage rotatedFull = null;
    private ProcessedImage rotatedThumb = null;
    private ProcessedImage rotatedSmall = null;

    public class LocalBinder extends Binder {
        public ScanClipService getService() {
            return ScanClipService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Caps the longer side of the preview at 2048 and keeps the aspect ratio. For example,
     * 4096x3072 gives rate min(0.5, 0.667) = 0.5 and a 2048x1536 bitmap, while images within 2048
     * keep rate 1.
     */
    private Bitmap toBitmap(ProcessedImage sourceImage) throws ImageProcessingException {
        float rate = 1.0f;
        if (sourceImage.getWidth() > 2048 || sourceImage.getHeight() > 2048) {
            rate = Math.min(2048.0f / sourceImage.getWidth(), 2048.0f / sourceImage.getHeight());
        }
        Bitmap preview = Bitmap.createBitmap(
                (int) (sourceImage.getWidth() * rate), (int) (sourceImage.getHeight() * rate),
                Bitmap.Config.ARGB_8888);
        imageProcessor.draw(sourceImage, preview, 0, 0, sourceImage.getWidth(), sourceImage.getHeight());
        return preview;
    }

    /**
     * Requires workImage and scaledImage set by scanClip or scanFrame, and consumes both. Leaves
     * fullImage, thumbImage and smallImage stored.
     */
    private RecognizeResult finishScan(RecognizeMode mode, boolean currentImage)
            throws ImageProcessingException {

        try {
            mediumImage = imageProcessor.autoOrient(workImage);
        } catch (ImageProcessingException e) {
            // Error code 6 from orientation detection is tolerated: the unoriented copy is used
            // instead, and any other code is rethrown.
            if (e.getCode() == 6) {
                // 自動回転に失敗した場合はそのままの画像を使用する
                mediumImage = imageProcessor.copy(workImage);
            } else {
                throw e;
            }
        }
        // Safe to free here because mediumImage is a new image, either the orientation result or a
        // copy.
        imageProcessor.release(workImage);
        workImage = null;

        // 保存する画像を300ppiに合わせる
        double scale = 300.0 / scaledImage.getResolution();
        // Only images above 300 are reduced and nothing is enlarged. At 600 the scale is 0.5; at
        // 300 or below, copies are kept. thumbImage uses the same factor but starts from the
        // oriented, downscaled mediumImage.
        if (scale < 1.0) {
            fullImage = imageProcessor.scale(scaledImage, scale);
            thumbImage = imageProcessor.scale(mediumImage, scale);
        } else {
            fullImage = imageProcessor.copy(scaledImage);
            thumbImage = imageProcessor.copy(mediumImage);
        }
        // Fits the longer side to 200. For example, 1000x800 gives 0.2 and 200x160; anything
        // already within 200 is copied.
        scale = 200.0 / Math.max(scaledImage.getWidth(), scaledImage.getHeight());
        if (scale < 1.0) {
            smallImage = imageProcessor.scale(scaledImage, scale);
        } else {
            smallImage = imageProcessor.copy(scaledImage);
        }
        // Freed only after all three outputs have been derived from them.
        imageProcessor.release(scaledImage);
        imageProcessor.release(mediumImage);
        scaledImage = null;
        mediumImage = null;

        // JPEG at quality 85 for the full and small images; the thumb goes through the encoder
        // instead.
        byte[] jpeg85 = imageProcessor.compress(fullImage, 85);
        byte[] tiff = encoder.encode(thumbImage);
        byte[] smallJpeg = imageProcessor.compress(smallImage, 85);

        Bitmap prevFull = toBitmap(fullImage);
        // Fits the preview inside 400x400, and can enlarge it because nothing checks the rate. For
        // example, 2048x1536 gives 0.195 and 400x300, while 300x200 gives 1.333 and 400x266.
        float rate = Math.min(
                400.0f / prevFull.getWidth(),
                400.0f / prevFull.getHeight());
        Bitmap prevBitmap = Bitmap.createBitmap(
                (int) (prevFull.getWidth() * rate), (int) (prevFull.getHeight() * rate),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(prevBitmap);
        Paint paint = new Paint();
        // Filtering smooths the resampled pixels when drawing into the smaller or larger bitmap.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(
                prevFull, new Rect(0, 0, prevFull.getWidth(), prevFull.getHeight()),
                new Rect(0, 0, prevBitmap.getWidth(), prevBitmap.getHeight()), paint);

        // Carries both the 400-bounded preview and the 2048-capped preview; the degree is always 0
        // here.
        return new RecognizeResult(mode, jpeg85, tiff, smallJpeg,
                prevBitmap, prevFull, 0, currentImage);
    }

    /**
     * Prepares state for later ROTATE requests: fullImage, thumbImage (oriented, downscaled) and
     * smallImage stay stored, and the result carries no data.
     */
    private RecognizeResult decodePreRotate(byte[] sourceData, boolean currentImage) throws ImageProcessingException {
        fullImage = imageProcessor.decode(sourceData);
        workImage = imageProcessor.downscale(fullImage, 2);
        try {
            thumbImage = imageProcessor.autoOrient(workImage);
        } catch (ImageProcessingException e) {
            // Same code 6 tolerance as finishScan; orientation failure falls back to an unrotated
            // copy.
            if (e.getCode() == 6) {
                // 自動回転に失敗した場合はそのままの画像を使用する
                thumbImage = imageProcessor.copy(workImage);
            } else {
                throw e;
            }
        }
        imageProcessor.release(workImage);
        workImage = null;

        // smallImage is built from the unoriented fullImage, so only the thumb has orientation
        // applied.
        double scale = 200.0 / Math.max(fullImage.getWidth(), fullImage.getHeight());
        if (scale < 1.0) {
            smallImage = imageProcessor.scale(fullImage, scale);
        } else {
            smallImage = imageProcessor.copy(fullImage);
        }

        // Only signals that the stored images are ready for ROTATE.
        return new RecognizeResult(RecognizeMode.PRE_ROTATE, null, null, null,
                null, null, 0, currentImage);
    }

    /**
     * Needs fullImage, thumbImage and smallImage from a prior PRE_ROTATE. Any angle other than 90,
     * 180 or 270 is treated as 0 and copies the images, yet the result still reports the requested
     * degree. The rotated images stay stored until the next ROTATE or releaseImages.
     */
    private RecognizeResult rotate(int degree, boolean currentImage) throws ImageProcessingException {
        int realDegree = degree == 90 ? 90: degree == 180 ? 180 : degree == 270 ? 270 : 0;
        // Frees the previous rotation before replacing it, so repeated ROTATE requests keep just
        // one set.
        imageProcessor.release(rotatedFull);
        imageProcessor.release(rotatedThumb);
        imageProcessor.release(rotatedSmall);
        // Always rotates the stored originals, so angles don't add up: two ROTATE 90 requests both
        // yield 90, not 180.
        rotatedFull = realDegree == 0 ? imageProcessor.copy(fullImage) : imageProcessor.rotate(fullImage, realDegree);
        rotatedThumb = realDegree == 0 ? imageProcessor.copy(thumbImage) : imageProcessor.rotate(thumbImage, realDegree);
        rotatedSmall = realDegree == 0 ? imageProcessor.copy(smallImage) : imageProcessor.rotate(smallImage, realDegree);

        byte[] jpeg85 = imageProcessor.compress(rotatedFull, 85);
        byte[] tiff = encoder.encode(rotatedThumb);
        byte[] small = imageProcessor.compress(rotatedSmall, 85);
        // The returned bitmap is decoded from the JPEG bytes rather than drawn from the image
        // handle.
        Bitmap bitmap = Utils.decodeScaledBitmap(jpeg85);
        return new RecognizeResult(RecognizeMode.ROTATE, jpeg85, tiff, small, null, bitmap, degree, currentImage);
    }

    /**
     * Requires rotatedImage left by a prior SOURCE request, and consumes it.
     */
    private RecognizeResult scanClip(boolean currentImage) throws ImageProcessingException {

        try {
            PerspectiveQuad perspectiveQuad = imageProcessor.detectPerspective(rotatedImage);
            cropImage = imageProcessor.correctPerspective(rotatedImage, perspectiveQuad);
        } catch (ImageProcessingException e) {
            // Logged for every failure; only code 8 falls back to the uncropped image, others are
            // rethrown.
            Utils.logDebug("correctPerspectiveDistortionAndCrop fail");
            if (e.getCode() == 8) {
                cropImage = imageProcessor.copy(rotatedImage);
            } else {
                throw e;
            }
        }
        imageProcessor.release(rotatedImage);
        rotatedImage = null;

        // Checked before resampling so a rejected crop throws before further images are allocated.
        imageProcessor.validate(cropImage);
        scaledImage = imageProcessor.resample(cropImage, 5);
        imageProcessor.release(cropImage);
        cropImage = null;
        // workImage and scaledImage are both handed to finishScan, which releases them.
        workImage = imageProcessor.downscale(scaledImage, 1);

        return finishScan(RecognizeMode.SCANCLIP, currentImage);
    }

    /**
     * Unlike scanClip, the given data is used as already framed: no rotation and no perspective
     * crop.
     */
    private RecognizeResult scanFrame(byte[] sourceData, boolean currentImage) throws ImageProcessingException {
        // 画像のデコード
        cropImage = imageProcessor.decode(sourceData);

        // 画像の検査
        imageProcessor.validate(cropImage);

        // リサンプリング
        scaledImage = imageProcessor.resample(cropImage, 4);
        imageProcessor.release(cropImage);
        cropImage = null;
        workImage = imageProcessor.downscale(scaledImage, 2);

        return finishScan(RecognizeMode.SCANNER, currentImage);
    }

    /**
     * Rotates by 270 and keeps rotatedImage stored for a later SCANCLIP. The preview is drawn at
     * full rotated size without the 2048 cap, and the result always reports the current image.
     */
    private RecognizeResult loadSource(byte[] sourceData) throws ImageProcessingException {
        // 画像のデコード
        sourceImage = imageProcessor.decode(sourceData);

        // 画像の回転
        rotatedImage = imageProcessor.rotate(sourceImage, 270);
        imageProcessor.release(sourceImage);
        sourceImage = null;

        // プレビュー用画像の生成
        Bitmap preview = Bitmap.createBitmap(
                rotatedImage.getWidth(), rotatedImage.getHeight(), Bitmap.Config.ARGB_8888);
        imageProcessor.draw(rotatedImage, preview, 0, 0, rotatedImage.getWidth(), rotatedImage.getHeight());

        return new RecognizeResult(RecognizeMode.SOURCE, null, null, null,
                null, preview, 0, true);
    }

    /**
     * The null checks let this run at any point in the pipeline, whichever stage left images
     * behind.
     */
    private void releaseImages() {
        if (sourceImage != null) {
            imageProcessor.release(sourceImage);
            sourceImage = null;
        }
        if (rotatedImage != null) {
            imageProcessor.release(rotatedImage);
            rotatedImage = null;
        }
        if (cropImage != null) {
            imageProcessor.release(cropImage);
            cropImage = null;
        }
        if (scaledImage != null) {
            imageProcessor.release(scaledImage);
            scaledImage = null;
        }
        if (workImage != null) {
            imageProcessor.release(workImage);
            workImage = null;
        }
        if (mediumImage != null) {
            imageProcessor.release(mediumImage);
            mediumImage = null;
        }
        if (fullImage != null) {
            imageProcessor.release(fullImage);
            fullImage = null;
        }
        if (thumbImage != null) {
            imageProcessor.release(thumbImage);
            thumbImage = null;
        }
        if (smallImage != null) {
            imageProcessor.release(smallImage);
            smallImage = null;
        }
        if (rotatedFull != null) {
            imageProcessor.release(rotatedFull);
            rotatedFull = null;
        }
        if (rotatedThumb != null) {
            imageProcessor.release(rotatedThumb);
            rotatedThumb = null;
        }
        if (rotatedSmall != null) {
            imageProcessor.release(rotatedSmall);
            rotatedSmall = null;
        }
    }

    /**
     * Returns null for any mode not listed below.
     */
    @Override
    public RecognizeResult process(RecognizeRequest request) throws ImageProcessingException {

        Utils.logDebug(String.format("ScanClipService %s %d %d %d",
                request.getMode(), request.getData() != null ? 1 : 0, request.getAngle(),
                request.isCurrentImage() ? 1 : 0));

        byte[] sourceData = request.getData();
        int angle = request.getAngle();

        // Only requests carrying new data reset state. ROTATE and SCANCLIP without data keep the
        // images they depend on.
        if (sourceData != null) {
            releaseImages();
        }
        if (request.getMode() == RecognizeMode.SOURCE) {
            return loadSource(sourceData);
        } else if (request.getMode() == RecognizeMode.SCANCLIP) {
            return scanClip(request.isCurrentImage());
        } else if (request.getMode() == RecognizeMode.ROTATE) {
            return rotate(angle, request.isCurrentImage());
        } else if (request.getMode() == RecognizeMode.SCANNER) {
            return scanFrame(sourceData, request.isCurrentImage());
        } else if (request.getMode() == RecognizeMode.PRE_ROTATE) {
            return decodePreRotate(sourceData, request.isCurrentImage());
        }
        return null;
    }
}
