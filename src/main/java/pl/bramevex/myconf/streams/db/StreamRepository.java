package pl.bramevex.myconf.streams.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.bramevex.myconf.database.CongressDatabase;

/** The congress's video streams. */
public class StreamRepository {

    public static boolean hasStreams(Context context, SQLiteDatabase db) {
        return CongressDatabase.count(db, "select count(*) from videostream") > 0;
    }
}
