package pl.bramevex.myconf.agenda;

import java.util.ArrayList;

import pl.bramevex.myconf.speaker.data.Presenter;

/** A row of a session's event list; a type (rating column) above 1 marks a block row. */
public class Event {

    private final int id;
    private final String startTime;
    private final String endTime;
    private final String title;
    private final ArrayList<Presenter> presenters;
    private final int sortIndex;
    private final float type;
    private String startTimeUtc;
    private String endTimeUtc;

    public Event(int id, String startTime, String endTime, String title, ArrayList<Presenter> presenters, int sortIndex,
            float type) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.presenters = presenters;
        this.sortIndex = sortIndex;
        this.type = type;
    }

    public Event(int id, String startTime, String endTime, String title, ArrayList<Presenter> presenters, int sortIndex,
            float type, String startTimeUtc, String endTimeUtc) {
        this(id, startTime, endTime, title, presenters, sortIndex, type);
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTimeUtc() {
        return startTimeUtc;
    }

    public String getEndTimeUtc() {
        return endTimeUtc;
    }

    public String getTitle() {
        return title;
    }

    public float getType() {
        return type;
    }
}
