/*
 * The constructor turns the region into a sampling step and grid size once; each analyze call
 * samples the brightness bytes, compares them with the samples kept from the previous call and
 * records the status getStatus reports. Motion is judged before sharpness, so a frame both moving
 * and blurred reports STATUS_MOVING.
 */
package frame;

/**
 * Tells from the brightness plane of successive NV21 frames whether the camera holds still on a
 * sharp picture. Only a region of interest is looked at, on a coarse grid.
 */
public class FrameAnalyzer {

    /** The frame is sharp and steady. */
    public static final int STATUS_OK = 0;
    /** The first frame: there is nothing to compare it with yet. */
    public static final int STATUS_FIRST = 1;
    /** The picture moved since the last frame. */
    public static final int STATUS_MOVING = 2;
    /** The picture is blurred or has no detail. */
    public static final int STATUS_BLURRED = 3;

    private static final int GRID = 48;
    /** Mean brightness change per sample above which the picture counts as moving. */
    private static final int MAX_MOTION = 12;
    /** Mean brightness step between neighbours below which the picture counts as blurred. */
    private static final int MIN_DETAIL = 3;

    private final int width;
    private final int height;
    private final int left;
    private final int top;
    private final int stepX;
    private final int stepY;
    private final int columns;
    private final int rows;
    private int[] previous = null;
    private int status = STATUS_FIRST;

    public FrameAnalyzer(int width, int height, int left, int top, int right, int bottom) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        // About GRID samples per axis: a region 480 wide gives step 10 and 48 columns, one 30 wide
        // gives step 1 and 30 columns, and an empty or reversed one gives one column.
        stepX = Math.max(1, (right - left) / GRID);
        stepY = Math.max(1, (bottom - top) / GRID);
        columns = Math.max(1, (right - left) / stepX);
        rows = Math.max(1, (bottom - top) / stepY);
    }

    /** True when the frame is sharp and did not move since the last one. */
    public boolean analyze(byte[] nv21) {
        int[] samples = new int[columns * rows];
        for (int r = 0; r < rows; r++) {
            // Clamping keeps a region that runs past the frame inside its last row and column.
            int y = Math.min(height - 1, top + r * stepY);
            for (int c = 0; c < columns; c++) {
                int x = Math.min(width - 1, left + c * stepX);
                // Indexes the brightness plane row by row; & 0xff turns the signed byte into 0 to
                // 255.
                samples[r * columns + c] = nv21[y * width + x] & 0xff;
            }
        }

        long detail = 0;
        long pairs = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 1; c < columns; c++) {
                detail += Math.abs(samples[r * columns + c] - samples[r * columns + c - 1]);
                pairs++;
            }
        }

        int[] last = previous;
        // The new samples replace the stored ones before any test, so the next call compares with
        // this frame even when this one fails.
        previous = samples;

        if (last == null) {
            status = STATUS_FIRST;
            return false;
        }
        long motion = 0;
        for (int i = 0; i < samples.length; i++) {
            motion += Math.abs(samples[i] - last[i]);
        }
        // Sums are compared with threshold times count to avoid division: a 48 by 48 grid has 2304
        // samples and counts as moving above 27648, and its 2256 horizontal pairs count as blurred
        // below 6768.
        if (motion > (long) MAX_MOTION * samples.length) {
            status = STATUS_MOVING;
        } else if (pairs == 0 || detail < (long) MIN_DETAIL * pairs) {
            status = STATUS_BLURRED;
        } else {
            status = STATUS_OK;
        }
        return status == STATUS_OK;
    }

    public int getStatus() {
        return status;
    }
}
