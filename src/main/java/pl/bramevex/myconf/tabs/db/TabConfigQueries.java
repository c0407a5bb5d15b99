/*
 * Reads a congress's name and one logo location from its database in a single query.
 */
package pl.bramevex.myconf.tabs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.bramevex.myconf.drawer.DrawerTabConfig;

/** The drawer header of a congress from its database: its name and the logo of its first conference. */
public class TabConfigQueries {

    public static DrawerTabConfig loadTabConfig(Context context, int congressLocalId, SQLiteDatabase db) {
        // The left outer joins keep the congress row even with no conference, description or logo,
        // so the image location can be null, and ordering by conference id picks the lowest one.
        try (Cursor cursor = db.rawQuery("select cg.name, i.image_location from congress cg "
                + "left outer join conference c on (c.congress_id = cg.id) left outer join cedescription ce on (c.cedescription_id = ce.id) "
                + "left outer join image_data i on (ce.logo_id = i.id) where cg.id = ? order by c.id limit 1",
                new String[]{String.valueOf(congressLocalId)})) {
            // When no congress has this id, the result is a config with both values null, never a
            // null config.
            return cursor.moveToFirst() ? new DrawerTabConfig(cursor.getString(0), cursor.getString(1)) : new DrawerTabConfig(null, null);
        }
    }
}
