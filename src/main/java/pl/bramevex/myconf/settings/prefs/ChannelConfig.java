package pl.bramevex.myconf.settings.prefs;

import java.util.Date;

import pl.bramevex.myconf.model.Congress;

/** The congress the app is on (its channel): id, custom-app flag, last visit, download report. */
public class ChannelConfig {

    /** When the congress was last opened. */
    public static class Visit {
        private final Date date;

        public Visit(Date date) {
            this.date = date;
        }

        public Date getDate() {
            return date;
        }
    }

    /**
     * Stays -1 until the two-argument constructor or setCongressId sets it.
     */
    private int congressId = -1;
    private Congress congress;
    boolean custom;
    private boolean downloadReported;
    /**
     * Until a visit is recorded the last visit is the start of the epoch (0 ms), so any real visit
     * is later.
     */
    Visit lastVisit = new Visit(new Date(0));

    public ChannelConfig() {
    }

    public ChannelConfig(int congressId, Congress congress) {
        this.congressId = congressId;
        this.congress = congress;
    }

    public int getCongressId() {
        return congressId;
    }

    public void setCongressId(int congressId) {
        this.congressId = congressId;
    }

    public Congress getCongress() {
        return congress;
    }

    public void setCongress(Congress congress) {
        this.congress = congress;
    }

    /** Marks the congress as the one this custom (dedicated) app is built for. */
    public void setDedicated(boolean dedicated) {
        this.custom = dedicated;
    }

    /**
     * Needs a congress set; the no-argument constructor leaves it null.
     */
    public String getDatabaseName() {
        return congress.getDatabaseName();
    }

    /** The congress's local id, which its database's conferences and exhibitions refer to. */
    public int getEventId() {
        return congress.getConferenceId();
    }

    public boolean isCustomApp() {
        return custom;
    }

    public boolean isDownloadReported() {
        return downloadReported;
    }

    public void setDownloadReported(boolean downloadReported) {
        this.downloadReported = downloadReported;
    }

    public Visit getLastVisit() {
        return lastVisit;
    }
}
