/*
 * Checks that the dialog stores its answer separately for each congress named in the cName extra.
 * Enabling for one name and disabling for another leaves two distinct preference keys, "stats_"
 * plus the name.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

@RunWith(RobolectricTestRunner.class)
public class StatsQuestionDialogTest {

    /**
     * Each call builds a new dialog activity for the given name.
     */
    private StatsQuestionDialog open(String congress) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsQuestionDialog.class).putExtra("cName", congress);
        return Robolectric.buildActivity(StatsQuestionDialog.class, intent).setup().get();
    }

    @Test
    public void theAnswerIsKeptPerCongress() {
        StatsQuestionDialog dialog = open("pncwa2021");
        dialog.findViewById(R.id.question_enable_button).performClick();
        assertTrue(dialog.isFinishing());
        open("cardio2026").findViewById(R.id.question_disable_button).performClick();

        // Each default is the opposite of the expected value, so a key that was never written
        // fails the assertion.
        assertTrue(AccountUtils.getPreferences(dialog).getBoolean("stats_pncwa2021", false));
        assertFalse(AccountUtils.getPreferences(dialog).getBoolean("stats_cardio2026", true));
    }
}
