/*
 * Adds only a URL to a ListItem row; title, date and message stay with the parent class.
 */
package item;

/**
 * An information row that opens its URL when tapped.
 */
public class LinkItem extends ListItem {

    private String url;

    public LinkItem(String title, String date, String message, String url) {
        super(title, date, message);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
