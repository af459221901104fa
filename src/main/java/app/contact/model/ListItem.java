package app.contact.model;

/**
 * Base of every row the card detail list shows. The adapter tells the rows apart by their
 * subclass.
 */
public abstract class ListItem {
}
