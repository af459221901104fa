/*
 * Maps animation progress 0 to 1 onto alpha; both halves reach 1 at progress 0.5, so the curve has
 * no jump.
 */
package interpolator;

import android.view.animation.Interpolator;

/**
 * Alpha curve of a label: it fades in over the first half and out again over the second, or, for
 * the last pass before the result shows, fades in and stays.
 */
public class PulseInterpolator implements Interpolator {

    private final boolean stay;

    public PulseInterpolator(boolean stay) {
        this.stay = stay;
    }

    @Override
    public float getInterpolation(float input) {
        // For example 0.25 gives 0.5, and 0.75 gives 0.5 again, or 1 when stay is set.
        if (input <= 0.5f) {
            return input * 2f;
        }
        return stay ? 1f : (1f - input) * 2f;
    }
}
