package app.contact.model;

import android.graphics.Bitmap;

/**
 * One bitmap slot. The image stays null until set, and new slots start loading.
 */
public class ImageSlot extends ListItem {

    private Bitmap image;
    private boolean loading = true;

    public Bitmap getImage() {
        return this.image;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

}
