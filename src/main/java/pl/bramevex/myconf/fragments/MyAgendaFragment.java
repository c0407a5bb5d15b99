/*
 * Merges three sources into one planner sorted by time. Two come from the agenda repository's
 * stored ids: planned sessions and presentations, looked up through AgendaQueries. The third is
 * the stored B2Match meetings JSON. Meeting rows get ids -2, -3, … that index back into the
 * meetings field, so load must run before open can show a meeting's details. Sorting compares row
 * text, and every row's text starts with its start time.
 */
package pl.bramevex.myconf.fragments;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.Note;
import pl.bramevex.myconf.agenda.SessionDetails;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.settings.prefs.AccountUtils;

/** The user's planner: the planned sessions and presentations of the congress, and the user's B2Match meetings. */
public class MyAgendaFragment extends AgendaFragment {

    /**
     * Holds the array from the most recent load, so open can map a meeting row's id back to its
     * JSON entry.
     */
    private JsonArray meetings = new JsonArray();

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        // Each stored id is tried both as a session and as a presentation, so an id found in both
        // adds two rows; the presentation row is flagged true.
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
        String json = AccountUtils.getMeetings(requireContext(), congress.getCongress().getName());
        // With no stored meetings the array is empty, and no meeting rows are added.
        meetings = json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        // Uses the same "yyyy-MM-dd HH:mm:ss" layout that DaysFragment.time expects of stored
        // times, so the text sort below can interleave meetings with sessions by time.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (int i = 0; i < meetings.size(); i++) {
            JsonObject meeting = meetings.get(i).getAsJsonObject();
            // Meeting i gets id -2 - i: index 0 becomes -2 and index 3 becomes -5. The "start"
            // value is read as epoch milliseconds.
            rows.add(new Row(time.format(new Date(meeting.get("start").getAsLong())) + "  " + getString(pl.bramevex.pncwa2021.R.string.meeting_with_)
                    + meeting.get("partner").getAsString(), -2 - i, false));
        }
        // Comparing the text orders rows by their time prefix; rows with equal times fall back to
        // comparing their titles.
        rows.sort((a, b) -> a.text.compareTo(b.text));
        return rows;
    }

    /** A meeting (id -2 and below) opens its details; the rest as in the agenda. */
    @Override
    protected void open(Row row) {
        // Ids above -2 are sessions, presentations or plain rows. A meeting row whose host is not
        // an ActivityCallbacks also falls back to the default handling.
        if (row.id > -2 || !(getActivity() instanceof ActivityCallbacks)) {
            super.open(row);
            return;
        }
        // Reverses the id mapping: row id -4 gives index 2.
        JsonObject m = meetings.get(-2 - row.id).getAsJsonObject();
        // the form the details cut the time from, in the device's zone as listed here
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        ((ActivityCallbacks) getActivity()).replaceFragment(detailContainer(), MeetingDescriptionFragment.newInstance(m.get("id").getAsString(),
                iso.format(new Date(m.get("start").getAsLong())), iso.format(new Date(m.get("end").getAsLong())), m.get("table").getAsString(),
                m.get("location").getAsString(), m.get("type").getAsString(), m.get("partner").getAsString(),
                m.get("organization").getAsString()), 0, "Child");
    }
}
