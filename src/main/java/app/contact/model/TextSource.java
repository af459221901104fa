/*
 * A row that gives its full text as one string, e.g. for copying.
 */
package app.contact.model;

/**
 * A row whose text can be copied as a whole, for example to the clipboard.
 */
public interface TextSource {
    String getContents();
}
