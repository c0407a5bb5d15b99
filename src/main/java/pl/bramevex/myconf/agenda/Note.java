/*
 * Holds one event of a session: its title, description, speaker and author lists, role sections
 * and linked documents, with start and end times kept by Times. Every constructor chains down to
 * the six-argument one. The ones that take UTC times then call Times.setUtc, so UTC times stay
 * null unless they are passed in. No constructor sets the session id or the stream flag; callers
 * set these afterwards through setSessionId and setRead.
 */
package pl.bramevex.myconf.agenda;

import java.util.List;

import pl.bramevex.myconf.speaker.data.Presenter;

/** An event (presentation) of a session with its people, role sections and documents. */
public class Note extends Times {

    private String id;
    private String title;
    private String description;
    private List<Presenter> speakers;
    private List<Presenter> authors;
    private List<Section> sections;
    private List<LeveledLink> documents;
    private String sessionId;
    private boolean hasStream;

    /**
     * Base constructor that the others chain to. It leaves id, sessions, documents and session id
     * null and hasStream false; the UTC start and end inherited from Times stay null.
     */
    public Note(String startTime, String endTime, String title, String description, List<Presenter> speakers,
            List<Presenter> authors) {
        super(startTime, endTime);
        this.title = title;
        this.description = description;
        this.speakers = speakers;
        this.authors = authors;
    }

    /**
     * Same as the base constructor, then records the UTC times, so getStartTimeUtc and
     * getEndTimeUtc return them instead of null.
     */
    public Note(String startTime, String endTime, String title, String description, List<Presenter> speakers,
            List<Presenter> authors, String startTimeUtc, String endTimeUtc) {
        this(startTime, endTime, title, description, speakers, authors);
        setUtc(startTimeUtc, endTimeUtc);
    }

    /**
     * Adds role sections and documents to the base fields; UTC times stay null.
     */
    public Note(String startTime, String endTime, String title, String description, List<Presenter> speakers,
            List<Presenter> authors, List<Section> sections, List<LeveledLink> documents) {
        this(startTime, endTime, title, description, speakers, authors);
        this.sections = sections;
        this.documents = documents;
    }

    /**
     * Chains through the sections-and-documents constructor first, then sets UTC times, so all
     * four optional parts are filled.
     */
    public Note(String startTime, String endTime, String title, String description, List<Presenter> speakers,
            List<Presenter> authors, List<Section> sections, List<LeveledLink> documents, String startTimeUtc,
            String endTimeUtc) {
        this(startTime, endTime, title, description, speakers, authors, sections, documents);
        setUtc(startTimeUtc, endTimeUtc);
    }

    /** A person's event in a list: id, times and title only. */
    public Note(String id, String startTime, String endTime, String title, List<Presenter> speakers,
            List<Presenter> authors, List<Section> sections) {
        // Passes a null description, so getDescription returns null for list entries; documents
        // and UTC times are also left unset.
        this(startTime, endTime, title, null, speakers, authors);
        this.id = id;
        this.sections = sections;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Presenter> getSpeakers() {
        return speakers;
    }

    public List<Presenter> getAuthors() {
        return authors;
    }

    public List<Section> getSections() {
        return sections;
    }

    public List<LeveledLink> getDocuments() {
        return documents;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Constructors never set the session id, so it is null until this is called.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Marks that a video stream is linked to the event. */
    public void setRead(boolean hasStream) {
        // This flag is the value that hasStream() reports; it stays false until set here.
        this.hasStream = hasStream;
    }

    public boolean hasStream() {
        return hasStream;
    }
}
