/*
 * Accepts a frame's card outline only when its four corners enclose at least a quarter of the
 * frame and their average lies within 15% of the frame size from its centre on each axis. A
 * missing outline or a non-positive frame size is rejected at once.
 */
package shot;

import imaging.PerspectiveQuad;

import jp.calvavo.thebcm.camera.auto.CaptureResult;

/**
 * Decides whether a found card outline is large and central enough in the frame for a shot.
 */
public class ShotJudge {

    /** The card must cover at least this share of the frame. */
    private static final double MIN_AREA = 0.25;
    /** The card's centre may lie at most this share of the frame size off the frame centre. */
    private static final double MAX_OFFSET = 0.15;

    public boolean check(CaptureResult result) {
        PerspectiveQuad quad = result.getCorners();
        if (quad == null || result.getWidth() <= 0 || result.getHeight() <= 0) {
            return false;
        }
        double area = 0;
        double centerX = 0;
        double centerY = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            // Shoelace formula: the summed cross products of consecutive corners give twice the
            // signed area, so the corners must be in order around the outline; for example
            // (0,0),(100,0),(100,50),(0,50) sum to 10000, an area of 5000.
            area += (double) quad.getX(i) * quad.getY(j) - (double) quad.getX(j) * quad.getY(i);
            centerX += quad.getX(i);
            centerY += quad.getY(i);
        }
        area = Math.abs(area) / 2;
        centerX /= 4;
        centerY /= 4;

        double frameArea = (double) result.getWidth() * result.getHeight();
        if (area < frameArea * MIN_AREA) {
            return false;
        }
        // The corners are turned to portrait: x runs along the frame's height, y along its width.
        return Math.abs(centerX - result.getHeight() / 2.0) <= result.getHeight() * MAX_OFFSET
                && Math.abs(centerY - result.getWidth() / 2.0) <= result.getWidth() * MAX_OFFSET;
    }
}
