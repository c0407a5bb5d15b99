package pl.bramevex.myconf.exhibition.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.bramevex.myconf.database.CongressDatabase;

/** The exhibition stands in a congress's database. */
public class StandQueries {

    /** Whether the congress (its local id) has stands in any of its exhibitions. */
    public static boolean hasStands(Context context, int congressLocalId, SQLiteDatabase db) {
        return CongressDatabase.count(db, "select count(*) from stand s join exhibition e on (s.exhibition_id = e.id) "
                + "join conference c on (e.conference_id = c.id) where c.congress_id = ?", String.valueOf(congressLocalId)) > 0;
    }
}
