/*
 * Lists the partners of the congress's conferences by name. Each row's detail text is the name, a
 * blank line and the description, then the link on its own line when one is present.
 */
package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The congress's partners; a tapped one shows its description and link. */
public class SponsorsListFragment extends AgendaFragment {

    public static SponsorsListFragment newInstance(int detailId) {
        SponsorsListFragment fragment = new SponsorsListFragment();
        fragment.setArguments(detailArgs(detailId));
        return fragment;
    }

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select s.id, s.name, s.description, s.link from sponsor s join conference c on (s.conference_id = c.id) "
                + "where c.congress_id = ? order by s.name", new String[]{String.valueOf(congress.getConfig().getEventId())})) {
            while (c.moveToNext()) {
                // The row id is the sponsor id. c.isNull(3) checks the link column, so sponsors
                // without a link get no trailing line.
                rows.add(new Row(c.getString(1), c.getInt(0), false, c.getString(1) + "\n\n" + c.getString(2)
                        + (c.isNull(3) ? "" : "\n" + c.getString(3))));
            }
        }
        return rows;
    }
}
