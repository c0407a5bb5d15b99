/*
 * Turns each news item from NewsRepository into a row titled by its first two fields, with the
 * second and third fields as its detail text. A null list gives no rows.
 */
package pl.bramevex.myconf.fragments;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.news.NewsRepository;

/** The congress's news, newest first; a tapped item shows its text. */
public class NewsFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        List<String[]> news = NewsRepository.getInstance().getNews(requireContext(), congress.getConfig().getEventId(), db);
        if (news != null) {
            for (String[] item : news) {
                // Fields are read by position 0, 1 and 2, so every item array needs at least three
                // entries.
                rows.add(new Row(item[0] + "  " + item[1], -1, false, item[1] + "\n\n" + item[2]));
            }
        }
        return rows;
    }
}
