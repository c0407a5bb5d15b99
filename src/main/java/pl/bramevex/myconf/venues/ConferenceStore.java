package pl.bramevex.myconf.venues;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** A congress's venue and halls, whose names key the per-venue map settings. */
public class ConferenceStore {

    /**
     * Holds no state; every call queries the database it is given.
     */
    private static final ConferenceStore INSTANCE = new ConferenceStore();

    public static ConferenceStore getInstance() {
        return INSTANCE;
    }

    /** The name of the venue of the congress (its local id), or null when it has none. */
    public String getTwmVenue(Context context, int congressLocalId, SQLiteDatabase database) {
        // The first venue by place id, as in VenueQueries.getVenue.
        List<String> venues = placesOfType(database, congressLocalId, "venue");
        return venues.isEmpty() ? null : venues.get(0);
    }

    /** The names of the congress's halls. */
    public List<String> getHtwmVenues(Context context, int congressLocalId, SQLiteDatabase database) {
        return placesOfType(database, congressLocalId, "hall");
    }

    private List<String> placesOfType(SQLiteDatabase database, int congressLocalId, String type) {
        List<String> names = new ArrayList<String>();
        // Ordered by place id, so the names come in a stable order between calls.
        Cursor cursor = database.rawQuery("select p.name from place p join conference c on (p.conference_id = c.id) "
                + "where c.congress_id = ? and p.type = ? order by p.id",
                new String[]{String.valueOf(congressLocalId), type});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
