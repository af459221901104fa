/*
 * NotificationCallDrawer shows any status other than NOT_FOUND, or FOUND with a card, as
 * searching.
 */
package drawer;

/**
 * State of the phone-number lookup a PhoneCallDrawer shows.
 */
public enum SearchStatus {
    SEARCHING,
    NOT_FOUND,
    FOUND
}
