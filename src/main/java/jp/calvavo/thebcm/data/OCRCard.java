/*
 * Holds the fields of one card: a rotate value, name parts with their Ruby forms, dep, title,
 * company with its Ruby form, two parallel contact sets with the suffixes _A and _B, and skype.
 * Every member is a getter, and there are no setters or constructor arguments, so the fields keep
 * their defaults (null strings, rotate 0) unless they are assigned by means outside these methods.
 */
package jp.calvavo.thebcm.data;

public class OCRCard {
    /**
     * A plain int with no range check; it is 0 when never assigned.
     */
    private int rotate;
    private String dep;
    private String title;
    private String firstName;
    private String fullName;
    private String lastNameRuby;
    private String firstNameRuby;
    private String fullNameRuby;
    private String company;
    private String companyRuby;
    /**
     * The first contact set: place, zipCode, region, locality, street, build, phone, extension,
     * fax, cellPhone, email and url.
     */
    private String place_A;
    private String zipCode_A;
    private String region_A;
    private String locality_A;
    private String street_A;
    private String build_A;
    private String phone_A;
    private String extension_A;
    private String fax_A;
    private String cellPhone_A;
    private String email_A;
    private String url_A;
    /**
     * The second set, field for field the same as the _A set, read through the matching _B
     * getters.
     */
    private String place_B;
    private String zipCode_B;
    private String region_B;
    private String locality_B;
    private String street_B;
    private String build_B;
    private String phone_B;
    private String extension_B;
    private String fax_B;
    private String cellPhone_B;
    private String email_B;
    private String url_B;
    /**
     * A single skype value, not split into _A and _B.
     */
    private String skype;

    public String getBuild_A() {
        return build_A;
    }

    public String getBuild_B() {
        return build_B;
    }

    public String getCellPhone_A() {
        return cellPhone_A;
    }

    public String getCellPhone_B() {
        return cellPhone_B;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyRuby() {
        return companyRuby;
    }

    public String getDep() {
        return dep;
    }

    public String getEmail_A() {
        return email_A;
    }

    public String getEmail_B() {
        return email_B;
    }

    public String getExtension_A() {
        return extension_A;
    }

    public String getExtension_B() {
        return extension_B;
    }

    public String getFax_A() {
        return fax_A;
    }

    public String getFax_B() {
        return fax_B;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFirstNameRuby() {
        return firstNameRuby;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFullNameRuby() {
        return fullNameRuby;
    }

    /**
     * Returns lastName, which is declared at the bottom of the class; Java allows a method to use
     * a field declared later in the class.
     */
    public String getLastName() {
        return lastName;
    }

    public String getLastNameRuby() {
        return lastNameRuby;
    }

    public String getLocality_A() {
        return locality_A;
    }

    public String getLocality_B() {
        return locality_B;
    }

    public String getPhone_A() {
        return phone_A;
    }

    public String getPhone_B() {
        return phone_B;
    }

    public String getPlace_A() {
        return place_A;
    }

    public String getPlace_B() {
        return place_B;
    }

    public String getRegion_A() {
        return region_A;
    }

    public String getRegion_B() {
        return region_B;
    }

    public int getRotate() {
        return rotate;
    }

    public String getSkype() {
        return skype;
    }

    public String getStreet_A() {
        return street_A;
    }

    public String getStreet_B() {
        return street_B;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl_A() {
        return url_A;
    }

    public String getUrl_B() {
        return url_B;
    }

    public String getZipCode_A() {
        return zipCode_A;
    }

    public String getZipCode_B() {
        return zipCode_B;
    }

    /**
     * Declared after the getters, yet an ordinary instance field like the rest.
     */
    private String lastName;
}
