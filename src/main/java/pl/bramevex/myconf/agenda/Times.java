package pl.bramevex.myconf.agenda;

/**
 * The start and end of an agenda item as the congress database gives them ("yyyy-MM-dd HH:mm:ss"):
 * local, and in databases that have them, UTC.
 */
public class Times {

    private final String startTime;
    private final String endTime;
    private String startTimeUtc;
    private String endTimeUtc;

    Times(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    void setUtc(String startTimeUtc, String endTimeUtc) {
        this.startTimeUtc = startTimeUtc;
        this.endTimeUtc = endTimeUtc;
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
}
