/*
 * Robolectric tests of the menu that congress screens share and of back handling in the agenda.
 * @Before starts the stub server and installs the stored congress before each test. Some tests set
 * the stored version to 2 through AccountUtils and then wait for the update to store 3. They read
 * the outcome from the stored version, the queued intents, toasts and notification 10.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The menu every congress screen shares (update check, congress info, settings, congresses), search with a query, and back in the agenda. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CongressMenuTest {

    /**
     * Application context used to install the congress and to read stored versions and string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void install() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
    }

    @Test
    public void checkForUpdateInstallsTheServersVersionThenReportsItCurrent() throws Exception {
        // With version 2 stored, the check finds something newer on the server and installs it as
        // 3.
        AccountUtils.saveCongressVersion(context, "pncwa2021", "2");
        SpeakersSherlockFragmentActivity screen = Screens.open(SpeakersSherlockFragmentActivity.class);
        shadowOf(screen).clickMenuItem(R.id.menuCheckUpdate);
        assertTrue(waitFor(() -> "3".equals(AccountUtils.getCongressVersion(context, "pncwa2021"))));
        // Every queued intent is drained, and the last one naming MyProgressDialog is kept. The
        // null check skips intents that have no component.
        Intent started, progress = null;
        while ((started = shadowOf(screen).getNextStartedActivity()) != null)
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MyProgressDialog.class.getName()))
                progress = started;
        assertNotNull("the installing status opens the progress dialog", progress);
        // The progress dialog gets the congress_updating_db string in its message extra.
        assertEquals(context.getString(R.string.congress_updating_db), progress.getStringExtra("message"));
        // A second check, now at version 3, must only show the update_got_newest toast.
        shadowOf(screen).clickMenuItem(R.id.menuCheckUpdate);
        assertTrue(waitFor(() -> context.getString(R.string.update_got_newest).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theAutomaticUpdateAsksOnAMobileConnectionAndDownloadsOnWifi() throws Exception {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is set as active before the agenda opens, so the automatic
        // check has to offer the update instead of installing it.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        AccountUtils.saveCongressVersion(context, "pncwa2021", "2");
        Screens.open(AgendaSherlockFragmentActivity.class);
        android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer is posted as notification id 10, and the stored version stays 2 until it is
        // tapped.
        assertTrue("the update is offered", waitFor(() -> shadowOf(notifications).getNotification(10) != null));
        assertEquals("2", AccountUtils.getCongressVersion(context, "pncwa2021"));
        // Sending the notification's content intent does what a tap would do.
        shadowOf(notifications).getNotification(10).contentIntent.send();
        assertTrue("its tap updates the congress", waitFor(() -> "3".equals(AccountUtils.getCongressVersion(context, "pncwa2021"))));

        // Notifications are cleared first, so the null check at the end proves that the Wi-Fi run
        // posted none.
        notifications.cancelAll();
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The version is reset to 2 so that the Wi-Fi run has an update to install.
        AccountUtils.saveCongressVersion(context, "pncwa2021", "2");
        Screens.open(AgendaSherlockFragmentActivity.class);
        assertTrue("on Wi-Fi it updates by itself", waitFor(() -> "3".equals(AccountUtils.getCongressVersion(context, "pncwa2021"))));
        assertTrue(shadowOf(notifications).getNotification(10) == null);
    }

    @Test
    public void theMenuOpensInfoSettingsAndTheCongresses() throws Exception {
        SpeakersSherlockFragmentActivity screen = Screens.open(SpeakersSherlockFragmentActivity.class);
        shadowOf(screen).clickMenuItem(R.id.menuCongressInfo);
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(CongressDescriptionListView.class.getName(), info.getComponent().getClassName());
        // The congress info screen must receive congress id 101.
        assertEquals(101, info.getIntExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, -1));
        shadowOf(screen).clickMenuItem(R.id.menuSettings);
        assertEquals(Preferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The licences item opens the AboutLibraries screen, which is built from the started
        // intent to check that its library list appears.
        shadowOf(screen).clickMenuItem(R.id.menuLicences);
        Intent licences = shadowOf(screen).getNextStartedActivity();
        android.app.Activity libs = Robolectric.buildActivity(com.mikepenz.aboutlibraries.ui.LibsActivity.class, licences).setup().get();
        assertTrue("the libraries are listed", waitFor(() -> findText(libs, "Android-Iconics") != null));
        // The congresses item starts CongressManager and finishes the current screen.
        shadowOf(screen).clickMenuItem(R.id.menuCongresses);
        assertEquals(CongressManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchRunsTheQueryItIsOpenedWith() throws Exception {
        // The search screen is opened with congress 101 and the query Kowalski in the textToSearch
        // extra. The results must show both a matching event title and the searched name.
        Intent intent = new Intent(context, SearchSherlockFragmentActivity.class).putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, 101)
                .putExtra("textToSearch", "Kowalski");
        SearchSherlockFragmentActivity search = Robolectric.buildActivity(SearchSherlockFragmentActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> findText(search, "Nursing in 2030") != null));
        assertNotNull(findText(search, "Kowalski"));
    }

    @Test
    public void backClosesTheOpenedItemThenAsksBeforeLeavingTheAgenda() throws Exception {
        AgendaSherlockFragmentActivity agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        assertTrue(waitFor(() -> findText(agenda, "Opening plenary") != null));
        // The description of event 1 is placed into the tab content through replaceFragment, in
        // place of opening it from the list.
        agenda.replaceFragment(android.R.id.tabcontent, pl.bramevex.myconf.fragments.EventDescriptionFragment.newInstance(1), 0, "Child");
        assertTrue(waitFor(() -> findText(agenda, "Nursing in 2030") != null));
        for (int label : new int[]{R.id.event_description_speakers_label, R.id.event_description_authors_label, R.id.event_description_others_label})
            assertTrue("the presentation's headings", agenda.findViewById(label).isShown() && ((android.widget.TextView) agenda.findViewById(label)).length() > 0);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back removes the description and brings the session list back.
        agenda.onKeyDown(back.getKeyCode(), back);
        assertTrue(waitFor(() -> findText(agenda, "Opening plenary") != null));
        // The second back only shows the press-back-again toast and leaves the agenda open. The
        // third back finishes it.
        agenda.onKeyDown(back.getKeyCode(), back);
        assertEquals(context.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(agenda.isFinishing());
        agenda.onKeyDown(back.getKeyCode(), back);
        assertTrue(agenda.isFinishing());
    }
}
