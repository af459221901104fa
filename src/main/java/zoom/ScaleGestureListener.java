/*
 * Applies pinch scaling to the ZLImageView's Camera, clamped to the camera's min and max scale. It
 * shifts position so the focus point stays fixed, then redraws.
 */
package zoom;

import android.view.ScaleGestureDetector;

import jp.calvavo.zli.ZLImageView;

/**
 * Zooms a {@link ZLImageView} with a pinch, keeping the bitmap point under the fingers in place.
 */
public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final ZLImageView view;

    public ScaleGestureListener(ZLImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Camera camera = view.getCamera();
        if (camera == null || camera.getScale() <= 0f) {
            return false;
        }
        float oldScale = camera.getScale();
        // Example: scale 1 with factor 3 and max 2 gives a new scale of 2.
        float newScale = Math.max(camera.getMinScale(),
                Math.min(camera.getMaxScale(), oldScale * detector.getScaleFactor()));
        float focusX = detector.getFocusX() - camera.getViewCenter().x;
        float focusY = detector.getFocusY() - camera.getViewCenter().y;
        // The bitmap point under the focus stays under it after the scale change.
        camera.getPosition().x += focusX / oldScale - focusX / newScale;
        camera.getPosition().y += focusY / oldScale - focusY / newScale;
        camera.setScale(newScale);
        view.invalidate();
        return true;
    }
}
