package app.contact.model;

/**
 * A typed entry with an index, a label and an enabled flag. None of them change after
 * construction, and label may be null.
 */
public class FlaggedItem extends TypedItem {

    private int index;
    private String label;
    private boolean enabled;

    public FlaggedItem(ItemType type, int index, String label, boolean enabled) {
        super(type);
        this.index = index;
        this.label = label;
        this.enabled = enabled;
    }

    public int getIndex() {
        return this.index;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
