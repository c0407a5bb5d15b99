package pl.bramevex.myconf.agenda;

import java.util.ArrayList;

import pl.bramevex.myconf.speaker.data.Presenter;

/** A session in a day's agenda, with its chairs (members), place, tracks (sections) and stream flag. */
public class Group {

    private final int groupId;
    private final String startTime;
    private final String endTime;
    private ArrayList<Presenter> members;
    private final String place;
    private ArrayList<Option> sections;
    private final String name;
    private String startTimeUtc;
    private String endTimeUtc;
    private String startTimeShifted;
    private String endTimeShifted;
    private boolean active;

    public Group(int groupId, String startTime, String endTime, ArrayList<Presenter> members, String place,
            ArrayList<Option> sections, String name) {
        this.groupId = groupId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.members = members;
        this.place = place;
        this.sections = sections;
        this.name = name;
    }

    public Group(int groupId, String startTime, String endTime, ArrayList<Presenter> members, String place,
            ArrayList<Option> sections, String name, String startTimeUtc, String endTimeUtc, String startTimeShifted,
            String endTimeShifted) {
        this(groupId, startTime, endTime, members, place, sections, name);
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
        this.startTimeShifted = startTimeShifted;
        this.endTimeShifted = endTimeShifted;
    }

    public int getGroupId() {
        return groupId;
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

    /** The UTC start shifted by the congress's time-zone offset, when the database has UTC times. */
    public String getStartTimeShifted() {
        return startTimeShifted;
    }

    public String getEndTimeShifted() {
        return endTimeShifted;
    }

    public ArrayList<Presenter> getMembers() {
        return members;
    }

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
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
