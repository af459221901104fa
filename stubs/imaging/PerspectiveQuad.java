// Stand-in for the native clip engine's corner set: four points, clockwise from the top left.
package imaging;

public class PerspectiveQuad {

    private final int[] xs = new int[4];
    private final int[] ys = new int[4];

    public PerspectiveQuad(int[] xs, int[] ys) {
        System.arraycopy(xs, 0, this.xs, 0, 4);
        System.arraycopy(ys, 0, this.ys, 0, 4);
    }

    public int getX(int i) {
        return xs[i];
    }

    public int getY(int i) {
        return ys[i];
    }

    public void setX(int i, int x) {
        xs[i] = x;
    }

    public void setY(int i, int y) {
        ys[i] = y;
    }
}
