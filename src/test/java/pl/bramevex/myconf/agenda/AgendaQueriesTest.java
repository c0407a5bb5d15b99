/*
 * Builds a congress database named pncwa2021 from the stub's schema and data, and reads it back
 * through AgendaQueries. It expects exactly one session on the current date, then checks the
 * events of session 1, the details of event 1 with its people, sections and documents, and the
 * session's video stream.
 */
package pl.bramevex.myconf.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.video.StreamType;

/** The agenda read from a congress database built from the stub's schema and data. */
@RunWith(RobolectricTestRunner.class)
public class AgendaQueriesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheDaysSessionsAndAnEventWithItsPeople() throws Exception {
        SQLiteDatabase db = TestDatabases.create(context.getDatabasePath("pncwa2021"), "pncwa2021");
        // Formats the current date as zero-padded year-month-day with an English locale, so the
        // query string does not follow the device locale's digits.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

        // Expects one session for today, the opening plenary, with its first member and section
        // filled in and the active flag set, which the assertion message ties to its stream.
        List<Group> sessions = AgendaQueries.getSessionsForDate(context, 11, today, 1, db, 0, false);
        assertEquals(1, sessions.size());
        Group opening = sessions.get(0);
        assertEquals("Opening plenary", opening.getName());
        assertEquals("Nowak", opening.getMembers().get(0).getLastName());
        assertEquals("Nursing", opening.getSections().get(0).getDescription());
        assertTrue("a session with a stream is marked", opening.isActive());

        ArrayList<Event> events = AgendaQueries.getSessionEvents(context, 1, db);
        assertEquals(2, events.size());
        // The coffee break comes second, and a type above 1 is what the test takes as a block row.
        assertTrue("the coffee break is a block row", events.get(1).getType() > 1);

        Note event = AgendaQueries.getEventDetails(context, 1, db);
        assertEquals("Nursing in 2030", event.getTitle());
        assertEquals("1", event.getSessionId());
        assertEquals("Kowalski", event.getSpeakers().get(0).getLastName());
        assertEquals("Wisniewska", event.getAuthors().get(0).getLastName());
        assertEquals("Moderator", event.getSections().get(0).getName());
        assertEquals("Slides", event.getDocuments().get(0).getKey());
        // The stream is checked two ways: the event's hasStream flag and the stream type from
        // getSessionVideoStream, which must be NATIVE.
        assertTrue(event.hasStream());
        assertEquals(StreamType.NATIVE, AgendaQueries.getSessionVideoStream(context, 1, db).getType());
    }
}
