package pl.bramevex.myconf.agenda;

import java.util.ArrayList;

import pl.bramevex.myconf.speaker.data.Presenter;

/** A session in a day's agenda, with its chairs (members), place, tracks (sections) and stream flag. */
public class Group extends Times {

    private final int groupId;
    private ArrayList<Presenter> members;
    private final String place;
    private ArrayList<Option> sections;
    private final String name;
    private String startTimeShifted;
    private boolean active;

    /**
     * The base form: no UTC or shifted times, and the session starts without a stream.
     */
    public Group(int groupId, String startTime, String endTime, ArrayList<Presenter> members, String place,
            ArrayList<Option> sections, String name) {
        super(startTime, endTime);
        this.groupId = groupId;
        this.members = members;
        this.place = place;
        this.sections = sections;
        this.name = name;
    }

    /**
     * Adds the UTC pair and the shifted start to the base form.
     */
    public Group(int groupId, String startTime, String endTime, ArrayList<Presenter> members, String place,
            ArrayList<Option> sections, String name, String startTimeUtc, String endTimeUtc, String startTimeShifted,
            String endTimeShifted) {
        this(groupId, startTime, endTime, members, place, sections, name);
        setUtc(startTimeUtc, endTimeUtc);
        this.startTimeShifted = startTimeShifted;
    }

    public int getGroupId() {
        return groupId;
    }

    /** The UTC start shifted by the time-zone offset, when the database has UTC times and the agenda shows them. */
    public String getStartTimeShifted() {
        return startTimeShifted;
    }

    public ArrayList<Presenter> getMembers() {
        return members;
    }

    /**
     * Members and sections can be replaced after construction; the other fields are fixed.
     */
    public void setMembers(ArrayList<Presenter> members) {
        this.members = members;
    }

    public String getPlace() {
        return place;
    }

    public ArrayList<Option> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Option> sections) {
        this.sections = sections;
    }

    public String getName() {
        return name;
    }

    /** Marks that a video stream is linked to the session. */
    public void setActive(boolean active) {
        // Starts false; only this setter turns it on.
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
