/*
 * Kinds of contact list rows that TypedItem subclasses carry.
 */
package app.contact.model;

public enum ItemType {
    OWNER, MANPOWER, NAME, COMPANY, GROUP, ADDRESS, TEL, MOBILE_PHONE, EMAIL, URL, SKYPE,
    SKYPE_DISABLE, MORE_RECORD, SHOW_RECORD, ADD_RECORD
}
