/*
 * Applies the Camera's mapping formula, writing into a caller-supplied PointF so no object is
 * allocated per call.
 */
package zoom;

import android.graphics.PointF;

/**
 * Conversions between bitmap and view coordinates of a {@link Camera}.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /** Writes into out the view point where the bitmap point p is drawn. */
    public static void mapPoint(Camera camera, PointF p, PointF out) {
        // Example: view centre (100, 100), position (50, 50) and scale 2 map the point (60, 50) to
        // (120, 100).
        out.x = camera.getViewCenter().x + (p.x - camera.getPosition().x) * camera.getScale();
        out.y = camera.getViewCenter().y + (p.y - camera.getPosition().y) * camera.getScale();
    }
}
