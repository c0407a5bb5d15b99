/*
 * Builds a flat day list through AgendaQueries, using the device's UTC offset so dates and times
 * match the session screens. Each congress day becomes a header row. Under it comes one row per
 * session of each conference held that day. Header rows carry id -1, while session rows carry the
 * session's group id for opening. time cuts the clock part out of the stored timestamps.
 */
package pl.bramevex.myconf.fragments;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.Group;
import pl.bramevex.myconf.agenda.Ranking;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ConferenceRef;

/** The congress's days, each with its sessions per conference and time. */
public class DaysFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        int localId = congress.getConfig().getEventId();
        ArrayList<ConferenceRef> conferences = AccountUtils.getConferences(requireContext(), congress.getId());
        // the device's zone, as the session screens shift UTC times: minutes for the days, hours for the rest
        long minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // Integer division truncates to whole hours: a +5:30 zone is 330 minutes but an offset of
        // 5 for the conference and session queries.
        long offset = minutes / 60;
        Boolean utc = Preferences.isLocalTimeEnabled(requireContext());
        ArrayList<String> days = AgendaQueries.getCongressDays(requireContext(), localId, conferences, db, minutes, utc);
        // A null day list yields an empty result rather than an error.
        if (days == null) {
            return rows;
        }
        for (String day : days) {
            rows.add(new Row(day, -1, false));
            for (Ranking conference : AgendaQueries.getConferencesForDate(requireContext(), localId, day, conferences, db, offset, utc)) {
                List<Group> sessions = AgendaQueries.getSessionsForDate(requireContext(), conference.getRank(), day, localId, db, offset, utc);
                // A conference with no sessions that day adds nothing under the header.
                if (sessions == null) {
                    continue;
                }
                for (Group session : sessions) {
                    // When the local-time preference is on and a shifted start exists, the shifted
                    // time is shown; otherwise the stored start is used. Example row: "09:30
                    // Opening (Main Conference)".
                    rows.add(new Row(time(utc && session.getStartTimeShifted() != null ? session.getStartTimeShifted() : session.getStartTime()) + "  " + session.getName() + " (" + conference.getText() + ")",
                            session.getGroupId(), false));
                }
            }
        }
        return rows;
    }

    /** "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time. */
    static String time(String dateTime) {
        // Example: "2021-05-12 09:30:00" yields "09:30". A null value, or anything shorter than 16
        // characters, yields "" instead of throwing.
        return dateTime == null || dateTime.length() < 16 ? "" : dateTime.substring(11, 16);
    }
}
