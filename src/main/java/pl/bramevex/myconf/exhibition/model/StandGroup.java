/*
 * Gathers the stands of one exhibition under its id and name.
 */
package pl.bramevex.myconf.exhibition.model;

import java.util.ArrayList;

/** The stands of one exhibition. */
public class StandGroup {

    private final int id;
    private final String name;
    /**
     * Starts empty; StandFactory fills it in place through getStands.
     */
    private final ArrayList<Stand> stands = new ArrayList<>();

    public StandGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Stand> getStands() {
        return stands;
    }
}
