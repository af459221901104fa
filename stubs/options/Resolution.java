// Stand-in for the Brother scanner SDK (scan resolution in dpi).
package options;

public class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
