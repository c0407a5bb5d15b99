/*
 * Answers venue questions for one congress with SQL over its database, scoping places through
 * conference.congress_id. The has* checks count matching rows through CongressDatabase.count and
 * test for more than zero, and getVenue picks the venue place with the lowest id. queryVenueMaps
 * and toVenueMaps are used in sequence: the first returns an open cursor with one row per map and
 * stand, or null, and the second folds those rows into VenueMap objects and closes the cursor.
 */
package pl.bramevex.myconf.venue.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibition.model.StandFactory;
import pl.bramevex.myconf.venue.Venue;
import pl.bramevex.myconf.venuemaps.data.VenueMap;

/** Venues, their maps and the congress's places (hotels and the like). */
public class VenueQueries {

    /**
     * Any map whose place belongs to a conference of the congress counts, whatever the place's
     * type.
     */
    public static boolean hasFloorplans(Context context, int congressLocalId, SQLiteDatabase db) {
        return CongressDatabase.count(db, "select count(*) from map m join place p on (m.place_id = p.id) "
                + "join conference c on (p.conference_id = c.id) where c.congress_id = ?", String.valueOf(congressLocalId)) > 0;
    }

    /** Whether a conference of the congress has a description to show. */
    public static boolean hasInfo(Context context, int congressLocalId, SQLiteDatabase db) {
        return CongressDatabase.count(db, "select count(*) from conference c join cedescription ce on (c.cedescription_id = ce.id) "
                + "where c.congress_id = ? and ce.description is not null", String.valueOf(congressLocalId)) > 0;
    }

    public static boolean hasPlacesOfType(Context context, String type, int congressLocalId, SQLiteDatabase db) {
        return CongressDatabase.count(db, "select count(*) from place p join conference c on (p.conference_id = c.id) "
                + "where c.congress_id = ? and p.type = ?", String.valueOf(congressLocalId), type) > 0;
    }

    /** The venue of the congress (its local id), or null when it has none. */
    public static Venue getVenue(Context context, int congressLocalId, SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("select p.id, p.name from place p join conference c on (p.conference_id = c.id) "
                + "where c.congress_id = ? and p.type = 'venue' order by p.id limit 1", new String[]{String.valueOf(congressLocalId)})) {
            return c.moveToFirst() ? new Venue(c.getInt(0), c.getString(1)) : null;
        }
    }

    /** The venue's maps with their stands, a row per map and stand; null when the venue has no map. */
    public static Cursor queryVenueMaps(Context context, int venueId, SQLiteDatabase db) {
        // The left outer joins keep a map with no region or no matching stand as one row with null
        // stand columns, while the inner join on image_data drops a map without an image row. A
        // stand matches only when it lies in one of the map's regions and belongs to the map's
        // exhibition.
        Cursor c = db.rawQuery("select m.id, m.name, i.image_location, m.exhibition_id, s.id, s.number, s.name, r.coordinates "
                + "from map m join image_data i on (m.image_data_id = i.id) left outer join region r on (r.map_id = m.id) "
                + "left outer join stand s on (s.region_id = r.id and s.exhibition_id = m.exhibition_id) where m.place_id = ? order by m.id",
                new String[]{String.valueOf(venueId)});
        // An empty result is closed here, so a caller gets either null or an open cursor to pass
        // to toVenueMaps.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        return c;
    }

    /** The maps of queryVenueMaps' rows; closes the cursor. */
    public static ArrayList<VenueMap> toVenueMaps(Cursor c) {
        LinkedHashMap<Integer, VenueMap> maps = new LinkedHashMap<>();
        while (c.moveToNext()) {
            // The LinkedHashMap keyed by map id keeps maps in first-seen order. For example, rows
            // (map 1, stand 5), (map 1, stand 6), (map 2, no stand) give two maps: the first with
            // two stands, the second with none.
            VenueMap map = maps.get(c.getInt(0));
            if (map == null) {
                // A null exhibition id stays null rather than being read as 0.
                map = new VenueMap(c.getString(1), c.getString(2), c.isNull(3) ? null : c.getInt(3));
                maps.put(c.getInt(0), map);
            }
            if (!c.isNull(4)) {
                map.getStands().add(StandFactory.mapStand(c.getInt(4), c.getString(5), c.getString(6), c.getString(7)));
            }
        }
        c.close();
        return new ArrayList<>(maps.values());
    }
}
