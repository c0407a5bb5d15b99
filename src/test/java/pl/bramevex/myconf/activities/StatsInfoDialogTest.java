/*
 * Opens StatsInfoDialog with no extras and checks that pressing stats_ok_button finishes the
 * activity.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.bramevex.pncwa2021.R;

@RunWith(RobolectricTestRunner.class)
public class StatsInfoDialogTest {

    @Test
    public void okClosesTheDialog() {
        // Built with no intent, so the dialog must open without any extras.
        StatsInfoDialog dialog = Robolectric.buildActivity(StatsInfoDialog.class).setup().get();
        dialog.findViewById(R.id.stats_ok_button).performClick();
        assertTrue(dialog.isFinishing());
    }
}
