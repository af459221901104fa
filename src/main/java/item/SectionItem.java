/*
 * Passes null for date and message, so only the title is set.
 */
package item;

/**
 * A heading row that separates the announcements from the notices; it cannot be tapped.
 */
public class SectionItem extends ListItem {

    public SectionItem(String title) {
        super(title, null, null);
    }
}
