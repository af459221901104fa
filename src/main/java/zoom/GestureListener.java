/*
 * Turns GestureDetector callbacks into Camera changes for a ZLImageView. A drag moves the camera
 * position at once and redraws. A fling only records direction and speed for later advance calls.
 * A confirmed single tap goes to the view's click handling.
 */
package zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.calvavo.zli.ZLImageView;

/**
 * Pans a {@link ZLImageView} with a drag, starts its fling with the release speed and reports a
 * single tap as a click.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final ZLImageView view;

    public GestureListener(ZLImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture; without it GestureDetector would deliver no scroll or
        // fling for this touch.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Camera camera = view.getCamera();
        if (camera == null || camera.getScale() <= 0f) {
            return false;
        }
        // distance is last minus current finger position, in view pixels.
        camera.getPosition().x += distanceX / camera.getScale();
        camera.getPosition().y += distanceY / camera.getScale();
        view.invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Camera camera = view.getCamera();
        if (camera == null) {
            return false;
        }
        // There is no invalidate here, since nothing moves until advance is called with the stored
        // velocity.
        camera.setDirection(velocityX, velocityY);
        camera.setVelocity((float) Math.hypot(velocityX, velocityY));
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return view.performClick();
    }
}
