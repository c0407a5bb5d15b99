/*
 * Reads a congress's news from its SQLite database, joining each item to its conference so that
 * only items from conferences in the given congress count. hasNews only counts the items; getNews
 * reads them.
 */
package pl.bramevex.myconf.news;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.bramevex.myconf.database.CongressDatabase;

/** The congress's news, newest first. */
public class NewsRepository {

    private static final NewsRepository INSTANCE = new NewsRepository();

    public static NewsRepository getInstance() {
        return INSTANCE;
    }

    public static boolean hasNews(Context context, int congressLocalId, SQLiteDatabase db) {
        // The id is matched against conference.congress_id, and a count above zero means at least
        // one news item exists.
        return CongressDatabase.count(db, "select count(*) from news n join conference c on (n.conference_id = c.id) "
                + "where c.congress_id = ?", String.valueOf(congressLocalId)) > 0;
    }

    /** Each news item as {date, title, text}; null when there is none. */
    public ArrayList<String[]> getNews(Context context, int congressLocalId, SQLiteDatabase db) {
        ArrayList<String[]> news = new ArrayList<>();
        // try-with-resources closes the cursor even if reading it throws.
        try (Cursor cursor = db.rawQuery("select n.date, n.title, n.body from news n join conference c on (n.conference_id = c.id) "
                + "where c.congress_id = ? order by n.date desc", new String[]{String.valueOf(congressLocalId)})) {
            while (cursor.moveToNext()) {
                // Indexes 0, 1 and 2 follow the select order: date, title, body.
                news.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        return news.isEmpty() ? null : news;
    }
}
