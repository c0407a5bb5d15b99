package pl.bramevex.myconf.video.data;

import java.util.List;

import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.video.LinkType;
import pl.bramevex.myconf.video.StreamType;

/** A video stream: its URL, who plays it and its media format; in the streams list also its session or presentation. */
public class VideoStreamInfo {

    /**
     * url, type and linkType are fixed. The session fields are set only by the longer constructor.
     */
    private final String url;
    private final StreamType type;
    private final LinkType linkType;
    private int id;
    private String title;
    private String startTime;
    private String endTime;
    private String color;
    private List<Presenter> presenters;

    /**
     * Leaves id at 0 and the title, times, colour and presenters null.
     */
    public VideoStreamInfo(String url, StreamType type, LinkType linkType) {
        this.url = url;
        this.type = type;
        this.linkType = linkType;
    }

    /** A streamed session or presentation: its id, title, times, track colour (#RRGGBB) and people. */
    public VideoStreamInfo(String url, StreamType type, LinkType linkType, int id, String title, String startTime, String endTime,
            String color, List<Presenter> presenters) {
        this(url, type, linkType);
        this.id = id;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
        this.presenters = presenters;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getColor() {
        return color;
    }

    public List<Presenter> getPresenters() {
        return presenters;
    }

    public String getUrl() {
        return url;
    }

    public StreamType getType() {
        return type;
    }

    public LinkType getLinkType() {
        return linkType;
    }
}
