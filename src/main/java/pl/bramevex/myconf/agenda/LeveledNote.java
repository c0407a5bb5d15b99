package pl.bramevex.myconf.agenda;

/** A session in a person's list; the list loads only its id and name, so its other details stay null. */
public class LeveledNote {

    private final int id;
    private final String name;

    public LeveledNote(int id, String name, String startTime, String endTime, String place, String startTimeUtc,
            String endTimeUtc, String shortAbstract, String description) {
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
