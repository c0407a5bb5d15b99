/*
 * Wires NicknameTextWatcher to an EditText and a Button using the pattern from NicknameStore. It
 * checks that the button is enabled only for text that fits the pattern and that quote characters
 * are removed from the field. It also checks that NicknameStore returns the nickname it was given.
 */
package pl.bramevex.myconf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NicknameTextWatcherTest {

    @Test
    public void submitFollowsTheRuleAndQuotesAreStripped() {
        Context context = RuntimeEnvironment.getApplication();
        EditText input = new EditText(context);
        Button submit = new Button(context);
        input.addTextChangedListener(new NicknameTextWatcher(input, submit, NicknameStore.nicknamePattern()));

        // Padded two-letter input leaves the button disabled.
        input.setText("  ab ");
        assertFalse(submit.isEnabled());
        input.setText("an'n\"a");
        assertEquals("anna", input.getText().toString());
        assertTrue(submit.isEnabled());

        NicknameStore.setNickname(context, "anna");
        assertEquals("anna", NicknameStore.getNickname(context));
    }
}
