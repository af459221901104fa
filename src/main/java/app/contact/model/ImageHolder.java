package app.contact.model;

import android.graphics.Bitmap;

/**
 * Holds a preview and an original bitmap for one entry. Both stay null until set.
 */
public class ImageHolder extends ListItem {

    private Bitmap preview;
    private Bitmap original;
    /**
     * New holders start selected and enabled, so callers must clear these flags themselves.
     */
    private boolean selected = true;
    private boolean enabled = true;

    public Bitmap getPreview() {
        return this.preview;
    }

    public Bitmap getOriginal() {
        return this.original;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public void setOriginal(Bitmap original) {
        this.original = original;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
