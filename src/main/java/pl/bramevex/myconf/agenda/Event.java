/*
 * Holds one event row: id, title, presenters, sort index and type, on top of the start and end
 * times that Times keeps. The longer constructor also records UTC times through setUtc.
 */
package pl.bramevex.myconf.agenda;

import java.util.ArrayList;

import pl.bramevex.myconf.speaker.data.Presenter;

/** A row of a session's event list; a type (rating column) above 1 marks a block row. */
public class Event extends Times {

    private final int id;
    private final String title;
    private final ArrayList<Presenter> presenters;
    private final int sortIndex;
    private final float type;

    public Event(int id, String startTime, String endTime, String title, ArrayList<Presenter> presenters, int sortIndex,
            float type) {
        super(startTime, endTime);
        this.id = id;
        this.title = title;
        this.presenters = presenters;
        this.sortIndex = sortIndex;
        this.type = type;
    }

    public Event(int id, String startTime, String endTime, String title, ArrayList<Presenter> presenters, int sortIndex,
            float type, String startTimeUtc, String endTimeUtc) {
        this(id, startTime, endTime, title, presenters, sortIndex, type);
        // UTC times are set after the delegating constructor has stored the local times.
        setUtc(startTimeUtc, endTimeUtc);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public float getType() {
        return type;
    }
}
