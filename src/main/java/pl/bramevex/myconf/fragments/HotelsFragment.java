/*
 * Lists the congress's hotels through places, which VenueFragment also calls for venues and halls.
 */
package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The hotels of the congress. */
public class HotelsFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        return places(db, congress.getConfig().getEventId(), "hotel");
    }

    /**
     * Joins places to their conference so that only this congress's places of the given type are
     * kept, sorted by name. Each row shows just the name, with id -1. Try-with-resources closes
     * the cursor even if reading fails.
     */
    static List<Row> places(SQLiteDatabase db, int congressLocalId, String type) {
        List<Row> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select p.id, p.name from place p join conference c on (p.conference_id = c.id) "
                + "where c.congress_id = ? and p.type = ? order by p.name", new String[]{String.valueOf(congressLocalId), type})) {
            while (c.moveToNext()) {
                rows.add(new Row(c.getString(1), -1, false));
            }
        }
        return rows;
    }
}
