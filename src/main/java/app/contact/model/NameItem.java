package app.contact.model;

import app.common.Utils;

public class NameItem extends TypedItem implements TextSource {

    private String lastName;
    private String firstName;
    private String phoneticLastName;
    private String phoneticFirstName;

    public NameItem(String lastName, String firstName, String phoneticLastName, String phoneticFirstName) {
        super(ItemType.NAME);
        // Every part is turned into an empty string, so the getters and getContents never meet
        // null.
        if (firstName == null) {
            firstName = "";
        }
        if (phoneticLastName == null) {
            phoneticLastName = "";
        }
        if (phoneticFirstName == null) {
            phoneticFirstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        this.lastName = lastName;
        this.firstName = firstName;
        this.phoneticLastName = phoneticLastName;
        this.phoneticFirstName = phoneticFirstName;
    }

    @Override
    public String getContents() {
        // Parts are joined in a fixed order: last, first, phonetic last, phonetic first. Each part
        // goes through Utils.appendNewline first.
        StringBuffer contentsBuff = new StringBuffer();
        contentsBuff.append(Utils.appendNewline(this.lastName));
        contentsBuff.append(Utils.appendNewline(this.firstName));
        contentsBuff.append(Utils.appendNewline(this.phoneticLastName));
        contentsBuff.append(Utils.appendNewline(this.phoneticFirstName));
        return contentsBuff.toString();
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPhoneticFirstName() {
        return this.phoneticFirstName;
    }

    public String getPhoneticLastName() {
        return this.phoneticLastName;
    }

    public String getFirstName() {
        return this.firstName;
    }

}
