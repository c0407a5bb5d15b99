/*
 * Keeps three settings in the private settings preferences file and offers static readers that
 * other code calls without opening this screen. The screen loads the current values into two
 * checkboxes and a radio group. Each change is then written back at once with apply.
 */
package pl.bramevex.myconf.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import pl.bramevex.pncwa2021.R;

/** The settings: automatic congress updates, times in the device's time zone, and adding planned items to the calendar. */
public class Preferences extends AppCompatActivity {

    /**
     * Key names in the settings file; the readers and the screen's writers must use the same ones.
     */
    private static final String AUTO_UPDATE = "auto_update";
    private static final String LOCAL_TIME = "local_time";
    private static final String CALENDAR_MODE = "calendar_mode";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isAutoUpdateEnabled(Context context) {
        // Auto update stays on until the user turns it off.
        return store(context).getBoolean(AUTO_UPDATE, true);
    }

    /**
     * Returns a boxed value taken from the primitive getBoolean, so it is never null. When unset,
     * the value is false.
     */
    public static Boolean isLocalTimeEnabled(Context context) {
        return store(context).getBoolean(LOCAL_TIME, false);
    }

    /** "0" asks before adding a planned item to the calendar, "1" adds it at once, "2" never adds it. */
    public static String getCalendarMode(Context context) {
        // When unset, the mode is "2".
        return store(context).getString(CALENDAR_MODE, "2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        CheckBox autoUpdate = findViewById(R.id.pref_auto_update);
        CheckBox localTime = findViewById(R.id.pref_local_time);
        RadioGroup calendar = findViewById(R.id.pref_calendar_mode);
        autoUpdate.setChecked(isAutoUpdateEnabled(this));
        localTime.setChecked(isLocalTimeEnabled(this));
        String mode = getCalendarMode(this);
        // Any stored value other than "0" or "1" selects the never option, the same as the
        // default. Values are loaded before the listeners are attached, so loading them does not
        // write back.
        calendar.check(mode.equals("0") ? R.id.pref_calendar_ask : mode.equals("1") ? R.id.pref_calendar_add : R.id.pref_calendar_never);
        autoUpdate.setOnCheckedChangeListener((b, checked) -> store(this).edit().putBoolean(AUTO_UPDATE, checked).apply());
        localTime.setOnCheckedChangeListener((b, checked) -> store(this).edit().putBoolean(LOCAL_TIME, checked).apply());
        // A checked id that is neither ask nor add stores "2".
        calendar.setOnCheckedChangeListener((g, id) -> store(this).edit()
                .putString(CALENDAR_MODE, id == R.id.pref_calendar_ask ? "0" : id == R.id.pref_calendar_add ? "1" : "2").apply());
    }
}
