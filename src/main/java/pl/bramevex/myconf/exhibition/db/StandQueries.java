/*
 * Answers stand and exhibition questions with raw SQL on a database the caller has opened and
 * keeps open for the call. Congress-scoped queries reach a congress by joining exhibition to
 * conference to congress_id. The name, number and institution lists read every stand in the file.
 * Voting is decided from the congress's parameters, not from the database.
 */
package pl.bramevex.myconf.exhibition.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibitions.data.Exhibition;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;

/** The exhibition stands in a congress's database. */
public class StandQueries {

    /** Whether the congress (its local id) has stands in any of its exhibitions. */
    public static boolean hasStands(Context context, int congressLocalId, SQLiteDatabase db) {
        // The inner joins drop any stand whose exhibition or conference row is absent, so such a
        // stand is not counted.
        return CongressDatabase.count(db, "select count(*) from stand s join exhibition e on (s.exhibition_id = e.id) "
                + "join conference c on (e.conference_id = c.id) where c.congress_id = ?", String.valueOf(congressLocalId)) > 0;
    }

    /** The exhibitions of the congress (its local id) with their images. */
    public static ArrayList<Exhibition> getExhibitions(Context context, int congressLocalId, SQLiteDatabase db) {
        ArrayList<Exhibition> exhibitions = new ArrayList<>();
        // Exhibitions are read first and their cursor closed before the image queries run, one
        // query per exhibition. Ordering by id keeps the list order the same between loads.
        try (Cursor c = db.rawQuery("select e.id, e.name, e.description from exhibition e join conference c on (e.conference_id = c.id) "
                + "where c.congress_id = ? order by e.id", new String[]{String.valueOf(congressLocalId)})) {
            while (c.moveToNext()) {
                exhibitions.add(new Exhibition(c.getInt(0), c.getString(1), c.getString(2)));
            }
        }
        for (Exhibition exhibition : exhibitions) {
            try (Cursor c = db.rawQuery("select i.image_location from exhibition_image ei join image_data i on (ei.image_data_id = i.id) "
                    + "where ei.exhibition_id = ?", new String[]{String.valueOf(exhibition.getId())})) {
                while (c.moveToNext()) {
                    exhibition.getImages().add(new Exhibition.Image(c.getString(0)));
                }
            }
        }
        return exhibitions;
    }

    /** Whether the congress takes stand votes for the exhibition: its "voting" setting names the exhibition. */
    public static boolean isVotingAvailable(Integer exhibitionId, ChannelConfig config, Context context) {
        // A congress without parameters, or without a "voting" entry, takes no votes.
        String voting = config.getCongress().getParams() == null ? null : config.getCongress().getParams().get("voting");
        if (voting == null) {
            return false;
        }
        // The setting is a comma list of exhibition ids. For example, "3, 7" splits into "3" and "
        // 7", the second trims to "7", and so exhibition 7 matches.
        for (String id : voting.split(",")) {
            if (id.trim().equals(String.valueOf(exhibitionId))) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getStandNames(Context context, SQLiteDatabase db) {
        // Returns distinct, non-null names in ascending order.
        return column(db, "select distinct name from stand where name is not null order by name");
    }

    public static ArrayList<String> getStandNumbers(Context context, SQLiteDatabase db) {
        return column(db, "select distinct number from stand where number is not null order by number");
    }

    /** The names of the institutions that have stands. */
    public static ArrayList<String> getCategoryNames(Context context, SQLiteDatabase db) {
        // Returns each institution's contact name once, sorted. Stands without an institution drop
        // out of the inner join.
        return column(db, "select distinct ci.name from stand s join institution i on (s.institution_id = i.id) "
                + "join contactinfo ci on (i.contactinfo_id = ci.id) order by ci.name");
    }

    /**
     * Reads the first column of each row as text. An empty result gives an empty list, never null.
     */
    private static ArrayList<String> column(SQLiteDatabase db, String sql) {
        ArrayList<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }
}
