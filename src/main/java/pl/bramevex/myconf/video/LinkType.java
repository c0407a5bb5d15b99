package pl.bramevex.myconf.video;

/** The media format of a stream link, which decides how the player reads it. */
public enum LinkType {
    HLS, PROGRESSIVE;

    /** "hls" (any case) is an HLS stream; anything else is a progressive file such as mp4. */
    public static LinkType fromString(String link) {
        // Calling on the constant makes a null link PROGRESSIVE, not an exception.
        return "hls".equalsIgnoreCase(link) ? HLS : PROGRESSIVE;
    }
}
