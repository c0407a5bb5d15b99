/*
 * Answers whether a congress has sponsors by counting its sponsor rows.
 */
package pl.bramevex.myconf.sponsors.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.bramevex.myconf.database.CongressDatabase;

/** The congress's sponsors (partners). */
public class SponsorQueries {

    public static boolean hasSponsors(Context context, int congressLocalId, SQLiteDatabase db) {
        // The inner join counts only sponsors whose conference row exists and belongs to the
        // congress.
        return CongressDatabase.count(db, "select count(*) from sponsor s join conference c on (s.conference_id = c.id) "
                + "where c.congress_id = ?", String.valueOf(congressLocalId)) > 0;
    }
}
