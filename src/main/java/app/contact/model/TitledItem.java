/*
 * Adds a title to a SimpleItem that has a single icon, so its second icon stays 0.
 */
package app.contact.model;

public class TitledItem extends SimpleItem {

    private String title;

    public TitledItem(ItemType type, int icon, String title, String text) {
        super(type, icon, text);
        // Unlike text, the title is not null-checked and may stay null.
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
