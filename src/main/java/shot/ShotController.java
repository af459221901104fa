/*
 * Measures, from the frame results fed to update, how long acceptable frames have arrived without
 * a break; getProgress turns that into seconds capped at 2. start and pause switch counting on and
 * off, and start, pause, reset or a rejected frame each clear the current run.
 */
package shot;

import android.os.SystemClock;

import jp.calvavo.thebcm.camera.auto.CaptureResult;

/**
 * Counts how long the camera has seen an acceptable card without a break. The progress is that
 * time in seconds, up to 2; a rejected frame starts it again from 0.
 */
public class ShotController {

    private static final float MAX_PROGRESS = 2f;

    private boolean running = false;
    /** Start of the current run of accepted frames, or -1 when there is none. */
    private long goodSince = -1;

    public void start() {
        running = true;
        goodSince = -1;
    }

    public void pause() {
        running = false;
        goodSince = -1;
    }

    public void reset() {
        goodSince = -1;
    }

    public void update(boolean judged, CaptureResult result) {
        if (!running || !judged || result == null) {
            goodSince = -1;
        } else if (goodSince < 0) {
            goodSince = SystemClock.uptimeMillis();
        }
    }

    public float getProgress() {
        if (!running || goodSince < 0) {
            return 0f;
        }
        // uptimeMillis is unaffected by wall-clock changes; for example 1500 ms since the run
        // began gives 1.5, and 2600 ms gives the cap of 2.
        float seconds = (SystemClock.uptimeMillis() - goodSince) / 1000f;
        return Math.min(MAX_PROGRESS, seconds);
    }
}
