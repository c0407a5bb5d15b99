package pl.bramevex.myconf.venue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.bramevex.myconf.database.CongressDatabase;

/** Venues, their maps and the congress's places (hotels and the like). */
public class VenueQueries {

    public static boolean hasFloorplans(Context context, int congressLocalId, SQLiteDatabase db) {
        return CongressDatabase.count(db, "select count(*) from map") > 0;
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
}
