/*
 * Stores the size and the byte array as given; getData returns that same array, not a copy.
 */
package frame;

/**
 * One camera preview frame in NV21.
 */
public class Frame {

    private final int width;
    private final int height;
    private final byte[] data;

    public Frame(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }
}
