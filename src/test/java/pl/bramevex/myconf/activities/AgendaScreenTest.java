/*
 * Robolectric tests that open the agenda screen and inspect its views by their text, under the
 * paused looper. Each test first starts the stub congress server and then installs the stored
 * congress, because the agenda reads its data from that store. Screens.open then builds the
 * agenda. The zone rule field lets a test set the device's time zone.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** Inside a stored congress: the agenda's days list its sessions, and a tapped session shows its events. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AgendaScreenTest {

    /**
     * Application context from Robolectric, used to install the congress into the app's storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @org.junit.Rule
    public final pl.bramevex.myconf.Screens.DeviceZone zone = new pl.bramevex.myconf.Screens.DeviceZone();

    @Test
    public void listsTheDaysSessionsAndOpensOne() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        AgendaSherlockFragmentActivity agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        // Under the paused looper the lists fill asynchronously, so the test waits for one session
        // title before asserting on other rows.
        assertTrue(waitFor(() -> findText(agenda, "Opening plenary") != null));
        assertNotNull(findText(agenda, "Palliative care"));

        // The row's parent is taken as the days list. The click passes the adapter position, which
        // is the first visible position plus the child index: with first visible 0 and child 2, it
        // passes position 2.
        ListView days = (ListView) findText(agenda, "Opening plenary").getParent();
        int row = days.indexOfChild(findText(agenda, "Opening plenary"));
        days.performItemClick(days.getChildAt(row), days.getFirstVisiblePosition() + row, 0);
        assertTrue(waitFor(() -> findText(agenda, "Location: Hall A") != null));
        // Position 0 of the events adapter is the session header, so the first event sits at
        // position 1. Calling getView with a null convertView inflates a fresh row to search.
        ListView events = agenda.findViewById(R.id.sessioneventslist);
        assertNotNull("the session's first event is listed under it", findText(events.getAdapter().getView(1, null, events), "Nursing in 2030"));
        View header = events.getAdapter().getView(0, null, events);
        // Both the chairs heading and the abstract heading must be visible in the header view.
        for (int label : new int[]{R.id.session_info_chairs_title, R.id.session_info_abstract_label})
            assertEquals("a heading over what it heads", View.VISIBLE, header.findViewById(label).getVisibility());
        assertEquals("Chairs", ((android.widget.TextView) header.findViewById(R.id.session_info_chairs_title)).getText().toString());
    }

    @Test
    public void theDaysShowLocalTimesOrUtcShiftedToTheDevicesZone() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        // GMT+05:00 tells the two modes apart: the congress's own time reads 09:00, while UTC
        // 08:00 shifted by five hours reads 13:00.
        zone.set("GMT+05:00");
        AgendaSherlockFragmentActivity local = Screens.open(AgendaSherlockFragmentActivity.class);
        assertTrue("the congress's own times", waitFor(() -> findText(local, "09:00  Opening plenary") != null));
        assertNotNull(findText(local, "09:00  Palliative care"));

        // The local-time checkbox is clicked on a freshly built Preferences screen. A new agenda
        // is opened afterwards, so it reads the changed setting instead of reusing the first
        // screen.
        Robolectric.buildActivity(Preferences.class).setup().get().<android.widget.CheckBox>findViewById(R.id.pref_local_time).performClick();
        AgendaSherlockFragmentActivity shifted = Screens.open(AgendaSherlockFragmentActivity.class);
        assertTrue("UTC 08:00 in the device's zone", waitFor(() -> findText(shifted, "13:00  Opening plenary") != null));
        assertNotNull(findText(shifted, "13:00  Palliative care"));
    }
}
