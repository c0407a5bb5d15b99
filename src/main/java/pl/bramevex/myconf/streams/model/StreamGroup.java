/*
 * Holds a day label, a type and a mutable list of streams that StreamRepository fills after the
 * group is created.
 */
package pl.bramevex.myconf.streams.model;

import java.util.ArrayList;

import pl.bramevex.myconf.video.data.VideoStreamInfo;

/** The streamed sessions (type 0) or presentations (type 1) of one day. */
public class StreamGroup {

    private final String name;
    private final int type;
    private final ArrayList<VideoStreamInfo> streams = new ArrayList<>();

    public StreamGroup(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the live list, which StreamRepository adds to directly.
     */
    public ArrayList<VideoStreamInfo> getStreams() {
        return streams;
    }

    @Override
    public String toString() {
        // Gives a label with the item count, for example "2021-06-03 (4)".
        return name + " (" + streams.size() + ")";
    }
}
