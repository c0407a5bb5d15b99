/*
 * Robolectric test, in legacy looper mode, of the dialog that asks about a b2match congress's
 * meetings. The answer helper opens the dialog for a congress name and clicks one button. It then
 * flushes background tasks and main-looper work so the saved preferences can be read right away.
 * Keeping the meetings must store the meetings flag and count one download in the analytics
 * preferences, while cancel must store no flag.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class DelB2MatchQuestionDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void answer(String congress, int button) {
        Intent intent = new Intent(context, DelB2MatchQuestionDialog.class).putExtra("cName", congress);
        DelB2MatchQuestionDialog dialog = Robolectric.buildActivity(DelB2MatchQuestionDialog.class, intent).setup().get();
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // Background tasks are flushed first and the main looper is idled afterwards, so work they
        // post back to the main thread has also run.
        Robolectric.flushBackgroundThreadScheduler();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepingTheMeetingsIsSavedAndCancelSavesNothing() {
        answer("medtech2027", R.id.question_download_button);
        assertTrue(AccountUtils.getPreferences(context).getBoolean("meetings_medtech2027", false));
        assertTrue(context.getSharedPreferences("analytics", 0).getInt("downloads_medtech2027", 0) == 1);

        answer("cardio2026", R.id.question_cancel_button);
        assertFalse(AccountUtils.getPreferences(context).contains("meetings_cardio2026"));
    }
}
