/*
 * Holds one conference description. All fields are final and set once in the constructor, then
 * read through getters, with no checks or conversion. The contacts list is returned as stored, so
 * callers share the same list object.
 */
package pl.bramevex.myconf.agenda;

import java.util.ArrayList;

import pl.bramevex.myconf.contact.data.ContactDetails;

/** A conference's description: long name, logo, dates, text and its institutions' contacts. */
public class Announcement {

    /**
     * The dates are kept as the strings given; nothing here parses or validates them.
     */
    private final String longName;
    private final String logoImage;
    private final String startDate;
    private final String endDate;
    private final String description;
    private final ArrayList<ContactDetails> contacts;

    public Announcement(String longName, String logoImage, String startDate, String endDate, String description,
            ArrayList<ContactDetails> contacts) {
        this.longName = longName;
        this.logoImage = logoImage;
        this.startDate = startDate;
        this.endDate = endDate;
        this.description = description;
        this.contacts = contacts;
    }

    public String getLongName() {
        return longName;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ContactDetails> getContacts() {
        return contacts;
    }
}
