/*
 * Reads the streamed sessions and presentations from the congress database with two queries joined
 * to videostream and linkinfo. A further query loads each row's people, and the optional text
 * filters are applied. Rows are grouped into StreamGroups keyed by type and day. The groups keep
 * first-seen order through a LinkedHashMap, and the result lists every session group before any
 * presentation group. hasStreams only checks whether any stream row exists at all.
 */
package pl.bramevex.myconf.streams.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.streams.model.StreamGroup;
import pl.bramevex.myconf.video.LinkType;
import pl.bramevex.myconf.video.StreamType;
import pl.bramevex.myconf.video.data.VideoStreamInfo;

/** The congress's video streams. */
public class StreamRepository {

    public static boolean hasStreams(Context context, SQLiteDatabase db) {
        // Counts every videostream row, whether or not a session or event links to it.
        return CongressDatabase.count(db, "select count(*) from videostream") > 0;
    }

    /**
     * %1$s and %2$s take the start and end column names. The columns, in the order add() reads
     * them by index, are: id, title, start, end, videolink, linkinfo name, linkinfo link, track
     * colour. The colour subquery takes one track via limit 1. The left join keeps streams without
     * linkinfo, giving nulls there. A session linked to two streams yields two rows.
     */
    private static final String SESSIONS = "select s.id, s.name, %1$s, %2$s, v.videolink, l.name, l.link, "
            + "(select t.color from session_track st join track t on (st.track_id = t.id) where st.session_id = s.id limit 1) "
            + "from tsession s join session_videostream sv on (sv.session_id = s.id) join videostream v on (sv.videostream_id = v.id) "
            + "left outer join linkinfo l on (v.linkinfo_id = l.id)";
    /**
     * Same column layout as SESSIONS; the colour comes from the tracks of the event's session.
     */
    private static final String EVENTS = "select e.id, e.title, %1$s, %2$s, v.videolink, l.name, l.link, "
            + "(select t.color from session_track st join track t on (st.track_id = t.id) where st.session_id = e.session_id limit 1) "
            + "from event e join event_videostream ev on (ev.event_id = e.id) join videostream v on (ev.videostream_id = v.id) "
            + "left outer join linkinfo l on (v.linkinfo_id = l.id)";

    /** The streamed sessions and presentations by day, sessions first; UTC times when localTime is set. */
    public static ArrayList<StreamGroup> getStreamGroups(Context context, SQLiteDatabase db, Boolean localTime) {
        // Passes no filters, so every streamed item is returned.
        return searchStreamGroups(context, null, null, db, localTime, 0);
    }

    /** As getStreamGroups, keeping the items whose title and people contain the filters (null matches all). */
    public static ArrayList<StreamGroup> searchStreamGroups(Context context, String itemFilter, String presenterFilter,
            SQLiteDatabase db, Boolean localTime, long serverOffsetMillis) {
        LinkedHashMap<String, StreamGroup> groups = new LinkedHashMap<>();
        // The _utc columns are chosen only when localTime is TRUE; a null localTime behaves like
        // false.
        String start = Boolean.TRUE.equals(localTime) ? "start_time_utc" : "start_time";
        String end = Boolean.TRUE.equals(localTime) ? "end_time_utc" : "end_time";
        // Ordering by start keeps items in start order within a day and lets days enter the map in
        // the order they first appear; sessions get type 0.
        add(groups, db, String.format(SESSIONS, "s." + start, "s." + end) + " order by s." + start, 0, "session_person", "session_id",
                itemFilter, presenterFilter);
        add(groups, db, String.format(EVENTS, "e." + start, "e." + end) + " order by e." + start, 1, "event_person", "event_id",
                itemFilter, presenterFilter);
        // Two passes over the map put all session groups first while keeping each type's day
        // order.
        ArrayList<StreamGroup> result = new ArrayList<>();
        for (StreamGroup group : groups.values()) {
            if (group.getType() == 0) {
                result.add(group);
            }
        }
        for (StreamGroup group : groups.values()) {
            if (group.getType() == 1) {
                result.add(group);
            }
        }
        return result;
    }

    private static void add(LinkedHashMap<String, StreamGroup> groups, SQLiteDatabase db, String sql, int type, String personTable,
            String personColumn, String itemFilter, String presenterFilter) {
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Presenters are loaded before filtering because the presenter filter needs them,
                // so each row costs one extra query even when its title is rejected.
                List<Presenter> presenters = presenters(db, personTable, personColumn, c.getInt(0));
                // A row is dropped when its title fails itemFilter, or when presenterFilter is set
                // and no "First Last" name matches it. An item with no presenters fails any
                // non-null presenter filter.
                if (!matches(c.getString(1), itemFilter) || presenterFilter != null && presenters.stream()
                        .noneMatch(p -> matches(p.getFirstName() + " " + p.getLastName(), presenterFilter))) {
                    continue;
                }
                // The day is the first ten characters of the start text, for example "2021-06-03
                // 09:00" becomes "2021-06-03". A null start goes into the "" group.
                String day = c.getString(2) == null ? "" : c.getString(2).substring(0, 10);
                // Prefixing the type keeps a session day and a presentation day apart, for example
                // "02021-06-03" and "12021-06-03".
                StreamGroup group = groups.computeIfAbsent(type + day, k -> new StreamGroup(day, type));
                // Arguments come by column index: the linkinfo name (5) is parsed as the
                // StreamType and the link (6) as the LinkType.
                group.getStreams().add(new VideoStreamInfo(c.getString(4), StreamType.fromString(c.getString(5)),
                        LinkType.fromString(c.getString(6)), c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(7), presenters));
            }
        }
    }

    private static boolean matches(String text, String filter) {
        // A case-insensitive substring test. A null filter matches anything, a null text matches
        // only a null filter, and an empty filter matches any non-null text.
        return filter == null || text != null && text.toLowerCase().contains(filter.toLowerCase());
    }

    private static List<Presenter> presenters(SQLiteDatabase db, String table, String column, int id) {
        List<Presenter> presenters = new ArrayList<>();
        // The table and column come only from this class's calls (session_person/session_id or
        // event_person/event_id), while the id is bound as a parameter. With no people the list is
        // empty.
        try (Cursor c = db.rawQuery("select ci.id, ci.name, ci.familyname from " + table + " x join person p on (x.person_id = p.id) "
                + "join contactinfo ci on (p.contactinfo_id = ci.id) where x." + column + " = ?", new String[]{String.valueOf(id)})) {
            while (c.moveToNext()) {
                presenters.add(new Presenter(c.getInt(0), c.getString(1), c.getString(2)));
            }
        }
        return presenters;
    }
}
