/*
 * Lists every contact linked to a person in event_person or session_person, ordered by family
 * name, then first name. Each row's detail text is built during load. It holds the name, then the
 * person's sessions, then their speaker presentations and then their author presentations.
 */
package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.LeveledNote;
import pl.bramevex.myconf.agenda.Note;

/** The congress's speakers, authors and chairs; a tapped one shows their sessions and presentations. */
public class SpeakersListFragment extends AgendaFragment {

    public static SpeakersListFragment newInstance(int detailId) {
        SpeakersListFragment fragment = new SpeakersListFragment();
        fragment.setArguments(detailArgs(detailId));
        return fragment;
    }

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        // distinct keeps one row per contact even when several person records or roles point to
        // it.
        try (Cursor c = db.rawQuery("select distinct ci.id, ci.name, ci.familyname from contactinfo ci join person p on (p.contactinfo_id = ci.id) "
                + "where p.id in (select person_id from event_person) or p.id in (select person_id from session_person) "
                + "order by ci.familyname, ci.name", null)) {
            while (c.moveToNext()) {
                String name = c.getString(1) + " " + c.getString(2);
                // The row id is the contact id, which items also uses for its queries. Details are
                // built for every speaker inside load, so load time grows with the number of
                // speakers.
                rows.add(new Row(name, c.getInt(0), false, name + "\n\n" + items(db, c.getInt(0))));
            }
        }
        return rows;
    }

    /**
     * Sessions appear by name only, presentations as start time and title. A presentation returned
     * by both the speaker and the author query appears once for each.
     */
    private String items(SQLiteDatabase db, int contactId) {
        StringBuilder text = new StringBuilder();
        List<LeveledNote> sessions = AgendaQueries.getPersonSessions(requireContext(), contactId, db);
        if (sessions != null) {
            for (LeveledNote session : sessions) {
                text.append(session.getName()).append('\n');
            }
        }
        // Speaker presentations come before author presentations.
        for (List<Note> events : List.of(nonNull(AgendaQueries.getSpeakerEvents(requireContext(), contactId, db)),
                nonNull(AgendaQueries.getAuthorEvents(requireContext(), contactId, db)))) {
            for (Note event : events) {
                text.append(event.getStartTime()).append("  ").append(event.getTitle()).append('\n');
            }
        }
        // trim drops the final newline and gives "" for someone with no items.
        return text.toString().trim();
    }

    /**
     * Lets the loop run when a query returns null; List.of would throw on a null element.
     */
    private static List<Note> nonNull(List<Note> notes) {
        return notes == null ? new ArrayList<Note>() : notes;
    }
}
