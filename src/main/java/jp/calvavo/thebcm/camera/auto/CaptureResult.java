/*
 * Carries one analysed frame's outcome from TakePictureService to its caller: the gate action, the
 * detected corners (null when none), the frame size, whether the aspect ratio passed, and a status
 * message. The fields are set only in the constructor, and the message has no getter.
 */
package jp.calvavo.thebcm.camera.auto;

import imaging.PerspectiveQuad;

public class CaptureResult {

	public enum CaptureAction {
		DO,
		HOLD,
		OK

	}

	private CaptureAction action;
	private PerspectiveQuad corners;
	private int height;
	private int width;
	private boolean aspectOk;
	private String message;

	public CaptureAction getAction() {
		return action;
	}

	public int getWidth() {
		return this.width;
	}

	public PerspectiveQuad getCorners() {
		return corners;
	}

	public int getHeight() {
		return this.height;
	}

	public boolean isAspectOk() {
		return this.aspectOk;
	}

	/**
	 * Height comes before width here, so swapping the arguments swaps the reported frame size.
	 */
	public CaptureResult(int height, int width, CaptureAction action, PerspectiveQuad corners,
			boolean aspectOk, String message) {

		this.height = height;
		this.width = width;
		this.action = action;
		this.corners = corners;
		this.aspectOk = aspectOk;
		this.message = message;

	}
}
