package pl.bramevex.myconf.venue;

/** The place where a congress is held. */
public class Venue {

    private final int id;
    private final String name;

    /**
     * id is the place row's id, which keys the lookup of its maps.
     */
    public Venue(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
