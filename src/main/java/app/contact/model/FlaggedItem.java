package app.contact.model;

/**
 * A typed entry with an icon, a label and an enabled flag. None of them change after
 * construction, and label may be null.
 */
public class FlaggedItem extends TypedItem {

    private int icon;
    private String label;
    private boolean enabled;

    public FlaggedItem(ItemType type, int icon, String label, boolean enabled) {
        super(type);
        this.icon = icon;
        this.label = label;
        this.enabled = enabled;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
