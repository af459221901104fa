package app.contact.model;

/**
 * Title is stored as given and may be null, while text never is.
 */
public class TitledItem extends SimpleItem {

    private String title;

    public TitledItem(ItemType type, int order, String title, String text) {
        super(type, order, text);
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
