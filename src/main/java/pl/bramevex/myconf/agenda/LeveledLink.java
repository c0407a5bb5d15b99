package pl.bramevex.myconf.agenda;

/** A named link, such as an event's document: the name is the key, the link the value. */
public class LeveledLink {

    private final String key;
    private final String value;

    /**
     * Stores the name and the link as given; neither is checked.
     */
    public LeveledLink(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
