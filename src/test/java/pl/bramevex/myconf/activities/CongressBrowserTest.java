package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.common.CongressMainActivity;
import stub.CongressServer;

/** The congress browser against the stub: the three cards, and opening a congress from its card. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CongressBrowserTest {

    @Before
    public void startStub() throws Exception {
        CongressServer.start();
    }

    @Test
    public void listsTheCardsAndOpensATappedCongress() throws Exception {
        CongressManager manager = Robolectric.buildActivity(CongressManager.class).setup().get();
        assertTrue(waitFor(() -> findText(manager, "pncwa2021") != null && findText(manager, "medtech2027") != null
                && findText(manager, "cardio2026") != null));

        View row = (View) findText(manager, "pncwa2021").getParent().getParent();
        row.performClick();
        assertTrue("the congress downloads and its agenda opens",
                waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null));
        Intent agenda = shadowOf(manager).getNextStartedActivity();
        assertEquals(AgendaSherlockFragmentActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals(101, agenda.getIntExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, -1));
        assertTrue(manager.isFinishing());
    }
}
