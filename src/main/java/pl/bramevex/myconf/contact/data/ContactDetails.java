/*
 * Holds one contactinfo row as immutable strings, in the order of the query columns that fill it.
 * A field is null when its column is NULL.
 */
package pl.bramevex.myconf.contact.data;

/** A contact (contactinfo row): name, family name, e-mail, phone and web link. */
public class ContactDetails {

    /**
     * Read back through getFirstName.
     */
    private final String name;
    private final String familyName;
    private final String email;
    private final String phone;
    /**
     * Read back through getAddress, so the "address" is the web link, not a postal one.
     */
    private final String link;

    public ContactDetails(String name, String familyName, String email, String phone, String link) {
        this.name = name;
        this.familyName = familyName;
        this.email = email;
        this.phone = phone;
        this.link = link;
    }

    public String getFirstName() {
        return name;
    }

    public String getLastName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /** The contact's web address. */
    public String getAddress() {
        return link;
    }
}
