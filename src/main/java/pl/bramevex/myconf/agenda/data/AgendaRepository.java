/*
 * Keeps each congress's planner and visited stands as string sets in that congress's own private
 * preferences file. The "planner" set holds session and presentation ids together; the "visited"
 * set holds stand ids. Every add and remove copies the set, changes it and commits it back.
 * Separately, it reads and empties three tables in a congress database that list planned sessions
 * and events to drop and stands to mark as visited. It also answers lookups against that database:
 * which conference holds a session, whether a table exists, and a session's times.
 */
package pl.bramevex.myconf.agenda.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibition.model.StandFactory;
import pl.bramevex.myconf.exhibition.model.StandGroup;
import pl.bramevex.myconf.settings.prefs.ConferenceRef;

/**
 * The user's own agenda per congress: the planner (session and presentation ids) and the visited
 * stands, kept on the device; and the changes the congress database asks for (planned items it
 * dropped, stands it marks as visited).
 */
public class AgendaRepository {

    /**
     * One file per congress, e.g. congress 8 uses "planner_8", so planners of different congresses
     * never mix.
     */
    private static SharedPreferences store(Context context, int congressId) {
        return context.getSharedPreferences("planner_" + congressId, Context.MODE_PRIVATE);
    }

    private static Set<String> ids(Context context, int congressId, String key) {
        // Copies into a new HashSet because Android requires that the set returned by getStringSet
        // is not modified. A missing key yields an empty set.
        return new HashSet<>(store(context, congressId).getStringSet(key, new HashSet<String>()));
    }

    /** Adds or removes the id; true when that changed the set. */
    private static boolean change(Context context, int congressId, String key, int id, boolean add) {
        Set<String> set = ids(context, congressId, key);
        // Ids are stored as decimal strings. add returns false for an id already present, and
        // remove returns false for one that is absent.
        boolean changed = add ? set.add(String.valueOf(id)) : set.remove(String.valueOf(id));
        // Writes the set back even when nothing changed; commit writes synchronously before the
        // result is returned.
        store(context, congressId).edit().putStringSet(key, set).commit();
        return changed;
    }

    /**
     * The order follows HashSet iteration, so it is not sorted. Strings written by change are
     * String.valueOf of an int, so they parse back.
     */
    private static Integer[] toArray(Set<String> set) {
        Integer[] result = new Integer[set.size()];
        int i = 0;
        for (String id : set) {
            result[i++] = Integer.valueOf(id);
        }
        return result;
    }

    /**
     * Sessions and presentations go into the same "planner" set, so the same number added as
     * either kind counts as planned for both.
     */
    public static boolean addToPlanner(int congressId, int itemId, Context context) {
        return change(context, congressId, "planner", itemId, true);
    }

    public static boolean removeFromPlanner(int congressId, int itemId, Context context) {
        return change(context, congressId, "planner", itemId, false);
    }

    /**
     * Takes its arguments in a different order (context first, congress id last) from the add and
     * remove methods.
     */
    public static boolean isInPlanner(Context context, int itemId, int congressId) {
        return ids(context, congressId, "planner").contains(String.valueOf(itemId));
    }

    public static void removeSession(int congressId, int sessionId, Context context) {
        // Drops the boolean from removeFromPlanner, so callers cannot tell whether the id was
        // present.
        removeFromPlanner(congressId, sessionId, context);
    }

    public static void removePresentation(int congressId, int eventId, Context context) {
        removeFromPlanner(congressId, eventId, context);
    }

    /** The planned items; sessions and presentations share the planner. */
    public static Integer[] getSessionIdsForAgenda(int congressId, Context context) {
        return toArray(ids(context, congressId, "planner"));
    }

    public static Integer[] getPresentationIdsForAgenda(int congressId, Context context) {
        // Returns exactly the same ids as getSessionIdsForAgenda, since both kinds share the
        // "planner" set.
        return getSessionIdsForAgenda(congressId, context);
    }

    public static boolean addVisitedStand(int congressId, int standId, Context context) {
        // Uses the separate "visited" key, so stand ids never collide with planner ids.
        return change(context, congressId, "visited", standId, true);
    }

    public static boolean removeVisitedStand(int congressId, int standId, Context context) {
        return change(context, congressId, "visited", standId, false);
    }

    public static Integer[] getStandIdsForAgenda(int congressId, Context context) {
        return toArray(ids(context, congressId, "visited"));
    }

    /** The visited stands of the congress (its local id), grouped by exhibition. */
    public static ArrayList<StandGroup> getVisitedStands(Context context, int congressLocalId, SQLiteDatabase db, int congressId) {
        // Groups come fully loaded. Each group's stand list is filtered in place below; e.g. a
        // group of 3 stands with 1 visited is kept with that 1 stand, and a group with none
        // visited is dropped.
        ArrayList<StandGroup> groups = StandFactory.loadStands(context, congressLocalId, db, congressId);
        ArrayList<StandGroup> visited = new ArrayList<>();
        for (StandGroup group : groups) {
            group.getStands().removeIf(stand -> !stand.isVisited());
            if (!group.getStands().isEmpty()) {
                visited.add(group);
            }
        }
        return visited;
    }

    private static List<Integer> idColumn(SQLiteDatabase db, String table) {
        List<Integer> ids = new ArrayList<>();
        // The table name is concatenated into the SQL; here it is only ever one of three fixed
        // names. The cursor is closed by try-with-resources.
        try (Cursor cursor = db.rawQuery("select id from " + table, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    /** Sessions the congress database dropped from the planners. */
    public static List<Integer> getSessionIds(Context context, SQLiteDatabase db) {
        // Ids that the congress database asks to drop from planners. Apply them before
        // clearSessions, which deletes them all.
        return idColumn(db, "planner_removed_session");
    }

    public static List<Integer> getPresentationIds(Context context, SQLiteDatabase db) {
        return idColumn(db, "planner_removed_event");
    }

    /** Stands the congress database marks as visited. */
    public static List<Integer> getStandIds(Context context, SQLiteDatabase db) {
        return idColumn(db, "planner_added_stand");
    }

    public static void clearSessions(Context context, SQLiteDatabase db) {
        // Deletes every row, so any ids not read and applied beforehand are lost.
        db.execSQL("delete from planner_removed_session");
    }

    public static void clearPresentations(Context context, SQLiteDatabase db) {
        db.execSQL("delete from planner_removed_event");
    }

    public static void clearStandIds(Context context, SQLiteDatabase db) {
        db.execSQL("delete from planner_added_stand");
    }

    /** The conference of the list that holds the session, or -1 when none does. */
    public static int findRegistration(Context context, int sessionId, ArrayList<ConferenceRef> conferences, SQLiteDatabase db) {
        // Checks conferences in list order and returns the first whose agenda rows contain the
        // session; an empty list gives -1.
        for (ConferenceRef conference : conferences) {
            if (CongressDatabase.count(db, "select count(*) from agenda where session_id = ? and conference_id = ?",
                    String.valueOf(sessionId), String.valueOf(conference.getId())) > 0) {
                return conference.getId();
            }
        }
        return -1;
    }

    public static boolean hasTable(String table, Context context, SQLiteDatabase db) {
        // Queries SQLite's own sqlite_master catalogue, so it works on any database, whatever its
        // schema.
        return CongressDatabase.count(db, "select count(*) from sqlite_master where type = 'table' and name = ?", table) > 0;
    }

    /** The session's start, end, UTC start and UTC end. */
    public static String[] getSessionTimes(Context context, int sessionId, SQLiteDatabase db) {
        // Older databases lack the UTC columns. Selecting two literal nulls keeps the cursor at
        // four columns, so indexes 2 and 3 are valid and yield null.
        boolean utc = AgendaQueries.hasUtcColumn(context, db, "tsession");
        try (Cursor cursor = db.rawQuery("select start_time, end_time" + (utc ? ", start_time_utc, end_time_utc" : ", null, null")
                + " from tsession where id = ?", new String[]{String.valueOf(sessionId)})) {
            // Returns null when no session has that id.
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)} : null;
        }
    }
}
