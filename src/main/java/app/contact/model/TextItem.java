package app.contact.model;

public class TextItem extends TypedItem {

    private int count;
    private String text;
    private String label;
    private String subText;

    /**
     * Null text, label and subText become empty strings, so the getters never return null. Count
     * is kept as given.
     */
    public TextItem(ItemType type, int count, String text, String label, String subText) {
        super(type);
        this.count = count;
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

    public int getCount() {
        return this.count;
    }

    public String getSubText() {
        return this.subText;
    }

    public String getLabel() {
        return this.label;
    }
}
