package app.contact.model;

import android.graphics.Bitmap;

/**
 * One bitmap slot. The image stays null until set, and new slots start enabled.
 */
public class ImageSlot extends ListItem {

    private Bitmap image;
    private boolean enabled = true;

    public Bitmap getImage() {
        return this.image;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
