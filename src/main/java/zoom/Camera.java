/*
 * Holds mutable view state shared by the gesture listeners and CameraUtils: the listeners write
 * position and scale, and CameraUtils reads them to map points. getPosition and getViewCenter hand
 * out the stored PointF objects, so callers move the camera by mutating them directly. A fling is
 * stored as a direction and a speed, and advance turns elapsed time into a position change.
 */
package zoom;

import android.graphics.PointF;

/**
 * The view state of a zoomable image: which bitmap point sits at which view point, at what scale,
 * and the speed and direction of a running fling. A bitmap point p is drawn at
 * viewCenter + (p - position) * scale.
 */
public class Camera {

    private final PointF position = new PointF();
    private final PointF viewCenter = new PointF();
    private float scale = 1f;
    /**
     * minScale and maxScale are the bounds ScaleGestureListener clamps to; setScale itself accepts
     * any value.
     */
    private float minScale = 1f;
    private float maxScale = 1f;
    /** Fling speed in view pixels per second. */
    private float velocity = 0f;
    /** Unit vector of the fling, in view coordinates (the way the finger moved). */
    private float directionX = 0f;
    private float directionY = 0f;
    private boolean animating = false;
    private boolean touching = false;

    /** The bitmap point shown at the view centre (live object). */
    public PointF getPosition() {
        return position;
    }

    /** The view point where position is drawn (live object). */
    public PointF getViewCenter() {
        return viewCenter;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    /** Sets the fling direction from a velocity vector; a zero vector clears it. */
    public void setDirection(float vx, float vy) {
        // Example: (3, 4) has length 5 and gives direction (0.6, 0.8), leaving the speed to
        // velocity alone.
        float length = (float) Math.hypot(vx, vy);
        if (length > 0f) {
            directionX = vx / length;
            directionY = vy / length;
        } else {
            directionX = 0f;
            directionY = 0f;
        }
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /** Moves the image along the fling for the given milliseconds at the current velocity. */
    public void advance(long ms) {
        // A zero or negative scale would divide by zero or reverse the motion, so in that case
        // nothing moves.
        if (scale <= 0f) {
            return;
        }
        // View pixels are divided by scale to get bitmap units. Example: velocity 1000, 16 ms and
        // scale 2 give 8 bitmap units.
        float distance = velocity * ms / 1000f / scale;
        // The content follows the finger, so the bitmap point at the centre moves the other way.
        position.x -= directionX * distance;
        position.y -= directionY * distance;
    }
}
