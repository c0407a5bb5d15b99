package pl.bramevex.myconf.video;

/** Who plays a stream: the app's own player (NATIVE) or the browser (EXTERNAL). */
public enum StreamType {
    NATIVE, EXTERNAL;

    /** "native" (any case) is NATIVE; any other name, or none, is EXTERNAL. */
    public static StreamType fromString(String name) {
        // Calling on the constant makes a null name safe here.
        return "native".equalsIgnoreCase(name) ? NATIVE : EXTERNAL;
    }
}
