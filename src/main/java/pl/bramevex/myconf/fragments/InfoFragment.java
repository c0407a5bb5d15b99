/*
 * Builds one row per conference of the congress, in id order. Each row's detail text comes from
 * AgendaQueries.getConferenceDetails: the long name, the date range and the description. After
 * those come the organizers' contacts, each as name, email and phone, separated by blank lines.
 */
package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.agenda.Announcement;
import pl.bramevex.myconf.contact.data.ContactDetails;

/** The congress's conferences; a tapped one shows its dates, description and organizers' contacts. */
public class InfoFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        // The second column, cedescription_id, goes to the details query together with the
        // conference id.
        try (Cursor c = db.rawQuery("select id, cedescription_id from conference where congress_id = ? order by id",
                new String[]{String.valueOf(congress.getConfig().getEventId())})) {
            while (c.moveToNext()) {
                Announcement info = AgendaQueries.getConferenceDetails(requireContext(), c.getInt(0), c.getInt(1), db);
                // Conferences whose details cannot be read are skipped, so they produce no row at
                // all.
                if (info == null) {
                    continue;
                }
                StringBuilder details = new StringBuilder(info.getLongName()).append("\n").append(info.getStartDate()).append(" - ")
                        .append(info.getEndDate()).append("\n\n").append(info.getDescription());
                // A null contact list leaves the text ending at the description.
                if (info.getContacts() != null) {
                    for (ContactDetails contact : info.getContacts()) {
                        details.append("\n\n").append(contact.getFirstName()).append("\n").append(contact.getEmail()).append("\n").append(contact.getPhone());
                    }
                }
                // The row keeps the conference id from the cursor for opening, and the assembled
                // text as its detail.
                rows.add(new Row(info.getLongName(), c.getInt(0), false, details.toString()));
            }
        }
        return rows;
    }
}
