/*
 * Answers whether any agenda entry of a congress has people attached, by counting the matching
 * agenda rows.
 */
package pl.bramevex.myconf.speakers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.bramevex.myconf.database.CongressDatabase;

/** The people who speak at or chair the congress's sessions. */
public class SpeakerQueries {

    public static boolean hasSpeakers(Context context, int congressLocalId, SQLiteDatabase db) {
        // An agenda row counts when its conference's congress_id equals the given local id and its
        // session has a session_person row, or one of that session's events has an event_person
        // row.
        return CongressDatabase.count(db, "select count(*) from agenda a join conference c on (a.conference_id = c.id) "
                + "where c.congress_id = ? and (a.session_id in (select session_id from session_person) "
                + "or a.session_id in (select e.session_id from event e join event_person ep on (e.id = ep.event_id)))",
                String.valueOf(congressLocalId)) > 0;
    }
}
