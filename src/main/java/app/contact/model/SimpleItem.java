package app.contact.model;

public class SimpleItem extends TypedItem implements TextSource {

    private int order;
    private int count;
    private String text;

    public SimpleItem(ItemType type, int order, int count, String text) {
        super(type);
        this.order = order;
        this.count = count;
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    /**
     * This form leaves count at its default of 0. Use the four-argument form when count matters.
     */
    public SimpleItem(ItemType type, int order, String text) {
        super(type);
        this.order = order;
        if (text == null) {
            text = "";
        }
        this.text = text;
    }

    /**
     * Contents are the text itself and never null.
     */
    @Override
    public String getContents() {
        return this.text;
    }

    public int getCount() {
        return this.count;
    }

    public int getOrder(){
        return this.order;
    }

    public String getText() {
        return this.text;
    }
}
