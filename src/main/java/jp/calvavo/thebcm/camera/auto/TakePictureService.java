/*
 * A bound service that turns each queued preview Frame into a CaptureResult. process runs the
 * frame analyzer and passes its verdict to CaptureGate. Only for an OK action does it decode the
 * frame and look for a quad. It then checks the quad's aspect ratio and builds a status string.
 * Finally it rotates the corners a quarter turn into portrait axes. Clients get this same instance
 * through LocalBinder. lastRatio is shared between process and isTargetRatio and only feeds the
 * message.
 */
package jp.calvavo.thebcm.camera.auto;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import frame.Frame;
import frame.FrameAnalyzer;
import jp.calvavo.thebcm.recg.QueuedTaskService;
import imaging.ImageProcessingException;
import imaging.ImageProcessor;
import imaging.ImageProcessorFactory;
import imaging.PerspectiveQuad;
import imaging.ProcessedImage;

public class TakePictureService extends QueuedTaskService<Frame, CaptureResult> {
	private double lastRatio;

	public class LocalBinder extends Binder {
		public TakePictureService getService() {
			return TakePictureService.this;
		}
	}

	private LocalBinder binder = new LocalBinder();
	private ImageProcessor imageProcessor = ImageProcessorFactory.create();

	private FrameAnalyzer frameAnalyzer = null;
	private CaptureGate captureGate = new CaptureGate();

	/**
	 * A null quad returns false without touching lastRatio. Otherwise the ratio is stored and
	 * accepted if it lies strictly inside either of the two open intervals below.
	 */
	private boolean isTargetRatio(PerspectiveQuad quad)
			throws ImageProcessingException {
		if (quad == null) {
			return false;
		} else {
			double ratio = imageProcessor.getAspectRatio(quad);
			lastRatio = ratio;
			if (1.3945454545454545 < ratio && ratio < 1.9145454545454546) {
				// この範囲を外れた場合は画像処理結果がおかしいとみなす。
				return true;
			} else if (0.5043956043956044 < ratio && ratio < 0.7043956043956043) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Turns each of the four corners a quarter turn in place, to the portrait axes the view draws
	 * in. For example, (x, y=100) in a 480-high frame becomes (380, x).
	 */
	private void rotateCorners(int width, int height, PerspectiveQuad corners) {
		if (corners != null) {
			// x is saved first because setX overwrites the value that setY needs.
			for (int i = 0; i < 4; i++) {
				int x = corners.getX(i);
				corners.setX(i, height - corners.getY(i));
				corners.setY(i, x);
			}
		}
	}

	@Override
	public CaptureResult process(Frame f) throws ImageProcessingException {

		int width = f.getWidth();
		int height = f.getHeight();
		byte[] frame = f.getData();

		// Built once from the first frame's size, with the bounds width/4, height/4, width*3/4 and
		// height*3/4. For 1920x1080 these are 480, 270, 1440 and 810. Later frames reuse these
		// bounds.
		if (frameAnalyzer == null) {
			frameAnalyzer = new FrameAnalyzer(width, height, width / 4,
					height / 4, width * 3 / 4, height * 3 / 4);
		}

		boolean frameOk = frameAnalyzer.analyze(frame);
		CaptureResult.CaptureAction action = captureGate.nextAction(frameOk);

		ProcessedImage decoded = null;
		PerspectiveQuad corners = null;
		// DO and HOLD frames skip detection, so they return null corners and aspectOk false.
		if (action == CaptureResult.CaptureAction.OK) {
			// OKの場合は画像処理を行う。
			try {
				decoded = imageProcessor.toProcessedImage(width, height, frame);
				corners = imageProcessor.detectQuad(decoded);
			} catch (ImageProcessingException ex) {
				// Code 8 lets processing go on with null corners. Any other code is rethrown once
				// the finally block has closed the decoded image.
				switch (ex.getErrorCode()) {
				case 8:
					// エラーコード8の場合は四隅なしとして続行する。
					break;
				default:
					throw ex;
				}
			} finally {
				if (decoded != null) {
					imageProcessor.close(decoded);
				}
			}
		}

		// Reset so that the message shows 0 unless isTargetRatio stores a ratio for a detected
		// quad.
		lastRatio = 0;

		boolean aspectOk = isTargetRatio(corners);
		// Gives text such as "OK <status> 1.6000", with the ratio to four decimals.
		String msg = String.format("%s %d %.4f", action.toString(),
				frameAnalyzer.getStatus(), lastRatio);

		rotateCorners(width, height, corners);
		return new CaptureResult(height, width, action, corners, aspectOk, msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
