/*
 * Base for list items that carry an ItemType, fixed at construction.
 */
package app.contact.model;

public abstract class TypedItem extends ListItem {

    private ItemType type;

    public TypedItem(ItemType type) {
        this.type = type;
    }

    public ItemType getType() {
        return this.type;
    }
}
