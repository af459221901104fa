/*
 * Shows one bitmap under a pan-and-zoom camera that maps bitmap coordinates to view coordinates
 * through its position, view center and scale. Setting a bitmap or a size change rebuilds the
 * camera, deriving its scale limits from the view and bitmap sizes. Touches feed two gesture
 * detectors, and lifting the finger starts an inertia animation that decays the camera velocity to
 * zero. Each draw first clamps the camera so the bitmap meets the view edges, or is centered when
 * smaller than the view, then stretches the whole bitmap into the computed destination rectangle.
 */
package jp.calvavo.zli;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import zoom.BitmapInfo;
import zoom.Camera;
import zoom.CameraUtils;
import zoom.GestureListener;
import zoom.ScaleGestureListener;

public class ZLImageView extends View {
    private Camera camera = null;
    private Bitmap bitmap = null;
    private int sampleSize = 1;
    private BitmapInfo bitmapInfo = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private float viewWidth = 0;
    private float viewHeight = 0;
    private ValueAnimator animator = null;
    private SizeListener sizeListener;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    private PointF corner = new PointF();
    private PointF tmpPoint = new PointF();
    private Paint paint = new Paint();
    private ScaleMode initialScaleMode = ScaleMode.FIT_ALL;

    public ZLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clamps scale into [min, max], then closes any gap between a bitmap edge and a view edge by
     * shifting the position by gap divided by scale. For example, a 10 px gap at scale 2 moves the
     * position 5 bitmap units. Needs a camera and bitmap, so it only runs from onDraw after the
     * null check.
     */
    private void constrainPosition() {
        if (camera.getScale() < camera.getMinScale()) {
            camera.setScale(camera.getMinScale());
        }
        if (camera.getScale() > camera.getMaxScale()) {
            camera.setScale(camera.getMaxScale());
        }

        // Check left-top corner
        corner.set(0, 0);
        boolean changedX = false;
        boolean changedY = false;
        CameraUtils.mapPoint(camera, corner, tmpPoint);
        if (tmpPoint.x > 0) {
            PointF position = camera.getPosition();
            position.x += tmpPoint.x / camera.getScale();
            changedX = true;
        }
        if (tmpPoint.y > 0) {
            PointF position = camera.getPosition();
            position.y += tmpPoint.y / camera.getScale();
            changedY = true;
        }

        // Check right-bottom corner
        corner.set(bitmap.getWidth(), bitmap.getHeight());
        CameraUtils.mapPoint(camera, corner, tmpPoint);
        if (tmpPoint.x < viewWidth) {
            PointF position = camera.getPosition();
            position.x -= (viewWidth - tmpPoint.x) / camera.getScale();
            changedX = true;
        }
        if (tmpPoint.y < viewHeight) {
            PointF position = camera.getPosition();
            position.y -= (viewHeight - tmpPoint.y) / camera.getScale();
            changedY = true;
        }

        // The cancel is posted so it runs after this draw, not inside it, and happens only when
        // both axes were corrected.
        if (changedX && changedY) {
            post(new Runnable() {
                @Override
                public void run() {
                    cancelAnimation();
                }
            });
        }
        // A bitmap narrower than the view cannot cover it. This overrides the edge correction
        // above and pins the bitmap's middle to the view's middle.
        if (bitmap.getWidth() * camera.getScale() < viewWidth) {
            camera.getViewCenter().x = viewWidth / 2;
            camera.getPosition().x = bitmap.getWidth() / 2;
        }
        if (bitmap.getHeight() * camera.getScale() < viewHeight) {
            camera.getViewCenter().y = viewHeight / 2;
            camera.getPosition().y = bitmap.getHeight() / 2;
        }
    }

    /**
     * Needs a non-null bitmap and the view size. For FIT_ALL with a 1080x1920 view and a 2000x1000
     * bitmap, minScale is min(0.54, 1.92) = 0.54 and maxScale is 1.92 * 5 = 9.6. The detectors are
     * created here, so touches are ignored until a bitmap is set.
     */
    private void initCamera() {
        camera = new Camera();
        camera.getViewCenter().x = viewWidth / 2;
        camera.getViewCenter().y = viewHeight / 2;
        camera.getPosition().x = bitmap.getWidth() / 2.0f;
        camera.getPosition().y = bitmap.getHeight() / 2.0f;
        if (initialScaleMode == ScaleMode.FIT_ALL) {
            camera.setMinScale(Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight()));
        } else {
            camera.setMinScale(viewWidth / bitmap.getWidth());
        }
        camera.setMaxScale(Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight()) * 5);
        camera.setScale(camera.getMinScale());
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener(this));
        paint.setFilterBitmap(true);
    }

    /**
     * The velocity falls linearly to zero. The duration scales with velocity over the larger view
     * side in bitmap units. With velocity 3200, scale 1 and a 1920 px side, that gives 3200 * 300
     * / 1920 = 500 ms.
     */
    private void startInertiaAnimation() {
        if (camera.getVelocity() > 0.0f) {
            camera.setAnimating(true);
            animator = ValueAnimator.ofFloat(camera.getVelocity(), 0.0f);
            float distance = Math.max(getWidth(), getHeight()) / camera.getScale();
            int duration = (int) (camera.getVelocity() * 300.0f / distance);
            animator.setDuration(duration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after cancel, so a cancelled fling clears
                    // the animating flag and velocity too.
                    camera.setAnimating(false);
                    camera.setVelocity(0);
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Kept per animator so delta is the milliseconds since the previous frame, not
                // since start.
                long lastPlayTime = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    long delta = animation.getCurrentPlayTime() - lastPlayTime;
                    lastPlayTime = animation.getCurrentPlayTime();
                    camera.setVelocity(value);
                    camera.advance(delta);
                    invalidate();
                }
            });
            animator.start();
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public ScaleMode getInitialScaleMode() {
        return initialScaleMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        // Clamping must come before dstRect is built so the drawn rectangle reflects the corrected
        // camera.
        constrainPosition();

        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();
        // A bitmap point p lands at viewCenter + (p - position) * scale. With center 540, position
        // 1000 and scale 0.54, the left edge is 540 - 540 = 0.
        dstRect.left = camera.getViewCenter().x - (camera.getPosition().x * camera.getScale());
        dstRect.top = camera.getViewCenter().y - (camera.getPosition().y * camera.getScale());
        dstRect.right = camera.getViewCenter().x + (bitmap.getWidth() - camera.getPosition().x) * camera.getScale();
        dstRect.bottom = camera.getViewCenter().y + (bitmap.getHeight() - camera.getPosition().y) * camera.getScale();
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored before setBitmap because initCamera reads these sizes. Re-setting the bitmap
        // resets zoom and pan on every resize.
        viewWidth = w;
        viewHeight = h;
        if (bitmap != null) {
            setBitmap(bitmap);
            invalidate();
        }
        if (sizeListener != null) {
            sizeListener.onViewSizeChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the detectors exist, touches are not consumed.
        if (scaleDetector == null || gestureDetector == null) return false;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (camera == null) {
            return true;
        }

        // A new touch stops any running fling immediately.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            camera.setTouching(true);
            if (animator != null) {
                cancelAnimation();
            }
        }
        // Starts inertia from whatever velocity the camera holds at release. Nothing starts when
        // it is zero.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            camera.setTouching(false);

            invalidate();

            startInertiaAnimation();
        }

        return true;
    }

    /**
     * Each call rebuilds the camera, discarding the current zoom and pan.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        initCamera();
        this.bitmapInfo = BitmapInfo.of(this.bitmap);
        invalidate();
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * Read only in initCamera, so it takes effect at the next setBitmap or size change.
     */
    public void setInitialScaleMode(ScaleMode initialScaleMode) {
        this.initialScaleMode = initialScaleMode;
    }

    public enum ScaleMode {
        FIT_ALL,
        FIT_WIDTH
    }

    /**
     * Called on every size change, after the camera has been rebuilt for the new size.
     */
    public interface SizeListener {
        public void onViewSizeChanged();
    }
}
