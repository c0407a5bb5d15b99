/*
 * Builds the about screen in code with no layout resource. It is one padded text view that holds
 * the app name, the device token PrefsUtils returns for this context, a blank line and the about
 * text.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import pl.bramevex.myconf.common.PrefsUtils;
import pl.bramevex.pncwa2021.R;

/** The app's name, version and what it is for. */
public class AboutView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Padding values are raw pixels, 48 on each side, not density-independent units.
        text.setPadding(48, 48, 48, 48);
        text.setText(getString(R.string.app_name) + " " + PrefsUtils.getDeviceToken(this) + "\n\n" + getString(R.string.about_text));
        setContentView(text);
    }
}
