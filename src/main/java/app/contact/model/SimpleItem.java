/*
 * A typed item with one or two icon ids and a text, whose text is also what it offers as a
 * TextSource.
 */
package app.contact.model;

public class SimpleItem extends TypedItem implements TextSource {

    private int icon;
    private int secondIcon;
    private String text;

    public SimpleItem(ItemType type, int icon, int secondIcon, String text) {
        super(type);
        this.icon = icon;
        this.secondIcon = secondIcon;
        // A null text becomes an empty string, so getText and getContents never return null; icon
        // ids are kept as given.
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    /**
     * This form leaves secondIcon at its default of 0 (none). Use the four-argument form for one.
     */
    public SimpleItem(ItemType type, int icon, String text) {
        super(type);
        this.icon = icon;
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    /**
     * Returns the same string as getText.
     */
    @Override
    public String getContents() {
        return this.text;
    }

    public int getSecondIcon() {
        return this.secondIcon;
    }

    public int getIcon(){
        return this.icon;
    }

    public String getText() {
        return this.text;
    }
}
