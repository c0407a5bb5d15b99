/*
 * Starts the splash activity once with no congress installed and once with one installed, and
 * checks where it goes when loading ends. On a first start it opens CongressManager and finishes,
 * with its progress bar at 100. With the congress installed it opens that congress, passing its id
 * in CURRENT_CONGRESS_EXTRA.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.waitFor;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The start: the splash loads, then opens the congress browser, or the congress visited within the past week. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashScreenTest {

    @Test
    public void opensTheBrowserOnAFirstStart() throws Exception {
        CongressServer.start();
        SplashScreenView splash = Robolectric.buildActivity(SplashScreenView.class).setup().get();
        // Peek leaves the intent in the queue, so the lines below can still take it.
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // The bar must already be full once the next screen has started.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.splash_screen_progress_bar)).getProgress());
        assertEquals(CongressManager.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes, so going back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void reopensTheCongressVisitedThisWeek() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(RuntimeEnvironment.getApplication());
        SplashScreenView splash = Robolectric.buildActivity(SplashScreenView.class).setup().get();
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // The default of -1 makes a missing extra fail the comparison with 101.
        assertEquals(101, shadowOf(splash).getNextStartedActivity().getIntExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, -1));
    }
}
