package jp.calvavo.thebcm.data;

/**
 * One Google contact that can be invited: its id, display name and e-mail address.
 */
public class GoogleContact {
    private String id;
    private String name;
    private String email;

    public GoogleContact(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
