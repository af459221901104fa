package app.contact.model;

import android.graphics.Bitmap;

/**
 * Holds the back and the front bitmap of one card. Both stay null until set.
 */
public class ImageHolder extends ListItem {

    private Bitmap back;
    private Bitmap front;
    /**
     * New holders start loading, front shown, so callers must clear these flags themselves.
     */
    private boolean loading = true;
    private boolean frontShown = true;

    public Bitmap getBack() {
        return this.back;
    }

    public Bitmap getFront() {
        return this.front;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isFrontShown() {
        return this.frontShown;
    }

    public void setBack(Bitmap back) {
        this.back = back;
    }

    public void setFront(Bitmap front) {
        this.front = front;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setFrontShown(boolean frontShown) {
        this.frontShown = frontShown;
    }

}
