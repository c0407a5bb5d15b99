/*
 * Holds the four text fields of one business card and compares cards by content, so cards can be
 * matched or kept in hash-based collections.
 */
package pl.bramevex.myconf.gson.model.bcards;

import java.util.Objects;

/** A business card (Gson): name, company, e-mail and phone; equal cards have equal fields. */
public class BusinessCard {

    private String name;
    private String company;
    private String email;
    private String phone;

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and it lets an instance of a subclass compare equal on
        // these four fields.
        if (!(o instanceof BusinessCard)) {
            return false;
        }
        BusinessCard other = (BusinessCard) o;
        return Objects.equals(name, other.name) && Objects.equals(company, other.company)
                && Objects.equals(email, other.email) && Objects.equals(phone, other.phone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, company, email, phone);
    }

    @Override
    public String toString() {
        // A missing company, e-mail or phone is left out, but a null name still prints as "null";
        // for example, name "Ann" with only phone "123" gives "Ann\n123".
        return name + (company == null ? "" : ", " + company) + (email == null ? "" : "\n" + email) + (phone == null ? "" : "\n" + phone);
    }
}
