/*
 * The fields are set only by the constructor and have no setters, so a row never changes after
 * creation; subclasses add a URL or leave the date and message null.
 */
package item;

/**
 * One row of the information list: a title, a date and a message, each may be empty.
 */
public class ListItem {

    private String title;
    private String date;
    private String message;

    public ListItem(String title, String date, String message) {
        this.title = title;
        this.date = date;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
