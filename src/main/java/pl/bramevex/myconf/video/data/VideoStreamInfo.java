package pl.bramevex.myconf.video.data;

import pl.bramevex.myconf.video.LinkType;
import pl.bramevex.myconf.video.StreamType;

/** A video stream: its URL, who plays it and its media format. */
public class VideoStreamInfo {

    private final String url;
    private final StreamType type;
    private final LinkType linkType;

    public VideoStreamInfo(String url, StreamType type, LinkType linkType) {
        this.url = url;
        this.type = type;
        this.linkType = linkType;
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
