/*
 * Pairs an int id with a description string; neither can change after construction.
 */
package pl.bramevex.myconf.agenda;

/** A track of a session. */
public class Option {

    private final int id;
    private final String description;

    public Option(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
