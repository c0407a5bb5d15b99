/*
 * Robolectric tests in paused looper mode against the stub congress server and the installed
 * congress 101. The @Before method opens the agenda, waits for its list, then shows presentation
 * 1's description in the tab content, so every test starts from that description. waitFor follows
 * each action so that queued and background work can finish before anything is checked. The tests
 * drive the planner, a rating dialog, the notes screen and the nickname dialog, then check saved
 * state, started intents or loaded URLs.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.EventDescriptionFragment;
import pl.bramevex.myconf.fragments.dialogs.NicknameDialog;
import pl.bramevex.myconf.fragments.dialogs.RateDialog;
import pl.bramevex.myconf.ratings.RateStats;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The agenda's jobs on a presentation: its details, the planner, a rating, a note and its chat. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AgendaJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CongressServer server;
    private AgendaSherlockFragmentActivity agenda;

    @Before
    public void openPresentation() throws Exception {
        server = CongressServer.start();
        TestDatabases.installCongress(context);
        agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        assertTrue(waitFor(() -> findText(agenda, "Opening plenary") != null));
        // Presentation 1 of the stub data; the wait below needs both its title and a presenter's
        // name before any test runs.
        agenda.replaceFragment(android.R.id.tabcontent, EventDescriptionFragment.newInstance(1), 0, "Child");
        assertTrue(waitFor(() -> findText(agenda, "Nursing in 2030") != null && findText(agenda, "Jan Kowalski") != null));
    }

    @Test
    public void aPresentationNoLongerInTheAgendaStopsLoading() throws Exception {
        // Id 999 matches no presentation, so the only expectation is that the large progress view
        // ends up GONE instead of staying visible.
        agenda.replaceFragment(android.R.id.tabcontent, EventDescriptionFragment.newInstance(999), 0, "Child");
        assertTrue(waitFor(() -> agenda.findViewById(R.id.event_description_progress_large).getVisibility() == android.view.View.GONE));
    }

    @Test
    public void plansAPresentationAndListsItInMyAgenda() throws Exception {
        assertNotNull(findText(agenda, "SLIDES"));
        // calendar_mode "1" is set before the click, so the planner click also starts a calendar
        // insert intent, which is checked below.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("calendar_mode", "1").commit();
        Button plan = agenda.findViewById(R.id.event_description_add_del_planner);
        plan.performClick();
        assertTrue(AgendaRepository.isInPlanner(context, 1, 101));
        Intent calendar = shadowOf(agenda).getNextStartedActivity();
        assertEquals("with the calendar setting on it goes to the calendar too", Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Nursing in 2030", calendar.getStringExtra(android.provider.CalendarContract.Events.TITLE));
        // Tab index 1 is expected to show my agenda; the wait needs the list view to exist and to
        // contain the planned title.
        agenda.getSupportActionBar().getTabAt(1).select();
        assertTrue("my agenda lists the planned presentation", waitFor(() -> agenda.findViewById(R.id.agenda_list) != null
                && findText(agenda.findViewById(R.id.agenda_list), "Nursing in 2030") != null));
    }

    @Test
    public void ratesAPresentation() throws Exception {
        // The arguments are presentation id 1, the rating type and congress 101, the same values
        // the getStats and isRated checks below use.
        RateDialog.newInstance(1, RateStats.ratingType, 101).show(
                ((Fragment) agenda.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)).getChildFragmentManager(), "rateDialog");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findRating(dialog).setRating(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting on getStats covers a save that completes after the click; the stats must then
        // show one vote with an average of 4.
        assertTrue(waitFor(() -> RateStats.getStats(context, 101, 1) != null));
        assertTrue(RateStats.isRated(context, 101, 1, RateStats.ratingType));
        assertEquals(1, RateStats.getStats(context, 101, 1).getNov());
        assertEquals(4f, RateStats.getStats(context, 101, 1).getAvg(), 0.01);
    }

    /**
     * A breadth-first search of the dialog's view tree that returns the first RatingBar, or null
     * when there is none.
     */
    private static RatingBar findRating(AlertDialog dialog) {
        android.view.View v = dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(v);
        while (!views.isEmpty()) {
            android.view.View next = views.poll();
            if (next instanceof RatingBar)
                return (RatingBar) next;
            if (next instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) next).getChildCount(); i++)
                    views.add(((android.view.ViewGroup) next).getChildAt(i));
        }
        return null;
    }

    @Test
    public void keepsANoteAndOpensTheChatUnderANickname() throws Exception {
        // The notes screen is built as a separate activity rather than reached from the agenda, so
        // its extras are set by hand, with the event id under an empty-string key.
        Intent notes = new Intent(context, NotesFragmentActivity.class).putExtra("type", "event").putExtra("", 1)
                .putExtra("fromDrawer", false).putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, 101);
        NotesFragmentActivity notesScreen = Robolectric.buildActivity(NotesFragmentActivity.class, notes).setup().get();
        ((EditText) notesScreen.findViewById(R.id.simple_list_edit)).setText("Ask about staffing");
        // One click adds the entered text; the wait requires exactly one list item, and that item
        // must be the text.
        notesScreen.findViewById(R.id.simple_list_button).performClick();
        android.widget.ListView list = notesScreen.findViewById(R.id.simple_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("Ask about staffing", list.getAdapter().getItem(0));

        // The nickname dialog uses the agenda's own fragment manager, and confirming it is
        // expected to replace the tab content with a WebView chat.
        NicknameDialog.newInstance(101, "presentation", 1).show(agenda.getSupportFragmentManager(), "fragment_chat_nickname");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nickname_edit)).setText("nurse_ann");
        dialog.findViewById(R.id.nickname_ok_button).performClick();
        assertTrue("the chat room opens", waitFor(() -> agenda.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView() instanceof WebView));
        WebView chat = (WebView) agenda.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView();
        // The loaded URL must contain the congress id, item type, item id and nickname, as in
        // room/101/presentation/1?nick=nurse_ann, while the value after key= is not checked. The
        // URL also serves as the assertion message.
        assertTrue(shadowOf(chat).getLastLoadedUrl(), shadowOf(chat).getLastLoadedUrl().contains("/chat/resources/room/101/presentation/1?nick=nurse_ann&key="));
    }
}
