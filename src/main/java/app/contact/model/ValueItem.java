/*
 * A list item with a single string value, whose getter never returns null.
 */
package app.contact.model;

public class ValueItem extends ListItem {

    private String value;

    public ValueItem(String value) {
        if (value == null) {
            // When String value is null, set ""
            value = "";
        }
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
