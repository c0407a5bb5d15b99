/*
 * Shows the congress's venue places followed by its halls, each part sorted by name in
 * HotelsFragment.places; venues come first because they seed the list.
 */
package pl.bramevex.myconf.fragments;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The congress's venue and its halls. */
public class VenueFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>(HotelsFragment.places(db, congress.getConfig().getEventId(), "venue"));
        rows.addAll(HotelsFragment.places(db, congress.getConfig().getEventId(), "hall"));
        return rows;
    }
}
