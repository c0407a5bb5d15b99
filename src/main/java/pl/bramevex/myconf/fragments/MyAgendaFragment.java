package pl.bramevex.myconf.fragments;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.Note;
import pl.bramevex.myconf.agenda.SessionDetails;
import pl.bramevex.myconf.agenda.data.AgendaRepository;

/** The user's planner: the planned sessions and presentations of the congress. */
public class MyAgendaFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        for (Integer id : AgendaRepository.getSessionIdsForAgenda(congress.getId(), requireContext())) {
            SessionDetails session = AgendaQueries.getSessionDetails(requireContext(), id, db);
            if (session != null) {
                rows.add(new Row(session.getStartTime() + "  " + session.getName(), id, false));
            }
            Note presentation = AgendaQueries.getEventDetails(requireContext(), id, db);
            if (presentation != null) {
                rows.add(new Row(presentation.getStartTime() + "  " + presentation.getTitle(), id, true));
            }
        }
        rows.sort((a, b) -> a.text.compareTo(b.text));
        return rows;
    }
}
