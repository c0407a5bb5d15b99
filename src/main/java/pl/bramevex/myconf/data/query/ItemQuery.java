/*
 * Reads the conferences of one congress from its SQLite database into Ranking objects, one per
 * conference row, in the order the database returns them.
 */
package pl.bramevex.myconf.data.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.bramevex.myconf.agenda.Ranking;

public class ItemQuery {

    /** The conferences (tracks) of a congress with their names. */
    public static ArrayList<Ranking> loadRankings(Context context, int congressId, SQLiteDatabase db) {
        ArrayList<Ranking> rankings = new ArrayList<>();
        // The left outer join keeps conferences without a description row, and their name reaches
        // Ranking as null. try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = db.rawQuery("select conf.id, ce.name from conference conf "
                + "left outer join cedescription ce on (conf.cedescription_id = ce.id) where conf.congress_id = ?",
                new String[]{String.valueOf(congressId)})) {
            while (cursor.moveToNext())
                rankings.add(new Ranking(cursor.getInt(0), cursor.getString(1)));
        }
        return rankings;
    }
}
