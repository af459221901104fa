package jp.calvavo.thebcm.camera.auto;

import imaging.PerspectiveQuad;

/**
 * Holds the outcome of one processed frame. The constructor takes height before width.
 */
public class CaptureResult {

	/**
	 * CaptureGate returns OK for accepted frames, DO when its timer fires on a rejected frame, and
	 * HOLD otherwise.
	 */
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

	public CaptureResult(int _h,int _w, CaptureAction _action, PerspectiveQuad _corners,
			boolean _aspect_ok, String _msg) {

		height = _h;
		width = _w;
		action = _action;
		corners = _corners;
		aspectOk = _aspect_ok;
		message = _msg;

	}
}
