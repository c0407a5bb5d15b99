/*
 * Robolectric tests that open the screens of a stored congress through Screens.open and look for
 * the stub's data in them. @Before starts the stub server and installs the congress with the
 * voting setting set to 1 before each test. The shows helper opens a screen and waits for a text
 * to appear, and tap clicks a list row found by its text.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The screens inside a stored congress, each opened as the drawer opens it, show the congress's data. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CongressScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void install() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context, "voting", "1");
    }

    /**
     * The failure message names both the screen and the text that did not appear.
     */
    private void shows(Class<? extends Activity> screen, String text) throws Exception {
        Activity activity = Screens.open(screen);
        assertTrue(screen.getSimpleName() + " shows " + text, waitFor(() -> findText(activity, text) != null));
    }

    @Test
    public void theDrawerListsTheCongressSectionsAndOpensThem() throws Exception {
        AgendaSherlockFragmentActivity agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        ListView drawer = agenda.findViewById(R.id.left_drawer);
        // The drawer's adapter is set asynchronously, so the test waits for it before reading any
        // items.
        assertTrue(waitFor(() -> drawer.getAdapter() != null));
        StringBuilder entries = new StringBuilder();
        // Item 0 is skipped, and each DrawerTabItem title is added with a trailing semicolon. That
        // way a check for Info; cannot match a title such as Information;.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++)
            entries.append(drawer.getAdapter().getItem(i) instanceof pl.bramevex.myconf.drawer.DrawerTabItem
                    ? ((pl.bramevex.myconf.drawer.DrawerTabItem) drawer.getAdapter().getItem(i)).getTitle() + ";" : "");
        for (String section : new String[]{"Search", "Agenda", "Info", "Exhibition", "Partners", "Hotels", "News", "Live streams", "Congresses"})
            assertTrue(entries + " has " + section, entries.toString().contains(section + ";"));
        // Position 1 is the first item after the skipped one, and clicking it must start the
        // search screen.
        int search = 1;
        drawer.performItemClick(null, search, 0);
        assertEquals(SearchSherlockFragmentActivity.class.getName(), shadowOf(agenda).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSectionShowsItsData() throws Exception {
        shows(SpeakersSherlockFragmentActivity.class, "Jan Kowalski");
        shows(SponsorsSherlockFragmentActivity.class, "Health Fund");
        shows(HotelsFragmentActivity.class, "Hotel Royal");
        shows(InfoFragmentActivity.class, "Main conference");
        shows(NewsSherlockFragmentActivity.class, "Welcome");
        shows(VenueSherlockFragmentActivity.class, "Congress Centre");
        shows(StreamsSherlockFragmentActivity.class, "Opening plenary");
        shows(ExhibitionSherlockFragmentActivity.class, "Care fair");
    }

    @Test
    public void infoAndNewsShowATappedItemsDetailsAndBackReturns() throws Exception {
        InfoFragmentActivity info = Screens.open(InfoFragmentActivity.class);
        tap(info, "Main conference");
        assertTrue("the conference's description", waitFor(() -> findText(info, "Lectures on nursing and care.") != null));
        assertNotNull("its institution's contact", findText(info, "office@example.org"));
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // While a detail is shown, onKeyDown must report the back key as handled. onBackPressed
        // then returns to the list.
        assertTrue(info.onKeyDown(back.getKeyCode(), back));
        info.onBackPressed();
        assertTrue("back returns to the list", waitFor(() -> findText(info, "Hands-on workshops") != null));

        NewsSherlockFragmentActivity news = Screens.open(NewsSherlockFragmentActivity.class);
        tap(news, "Welcome");
        assertTrue("the item's body", waitFor(() -> findText(news, "Registration opens at 8:00 in Hall A.") != null));
    }

    /**
     * Waits for the row to appear, then clicks it at the adapter position the list reports for
     * that view.
     */
    private static void tap(Activity screen, String text) throws Exception {
        assertTrue(waitFor(() -> findText(screen, text) != null));
        android.view.View row = findText(screen, text);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
