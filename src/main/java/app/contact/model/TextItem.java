package app.contact.model;

public class TextItem extends TypedItem {

    private int index;
    private String text;
    private String label;
    private String subText;

    /**
     * Null text, label and subText become empty strings, so the getters never return null. Index
     * is kept as given.
     */
    public TextItem(ItemType type, int index, String text, String label, String subText) {
        super(type);
        this.index = index;
        if (label == null) {
            label = "";
        }
        if (subText == null) {
            subText = "";
        }
        if (text == null) {
            text = "";
        }
        this.text = text;
        this.label = label;
        this.subText = subText;
    }

    public String getText() {
        return this.text;
    }

    public int getIndex() {
        return this.index;
    }

    public String getSubText() {
        return this.subText;
    }

    public String getLabel() {
        return this.label;
    }
}
