package pl.bramevex.myconf.video;

/** The media format of a stream link, which decides how the player reads it. */
public enum LinkType {
    HLS, DASH, PROGRESSIVE;

    /** "hls" or "dash" (any case); anything else is a progressive file such as mp4. */
    public static LinkType fromString(String link) {
        if ("hls".equalsIgnoreCase(link)) {
            return HLS;
        }
        return "dash".equalsIgnoreCase(link) ? DASH : PROGRESSIVE;
    }
}
