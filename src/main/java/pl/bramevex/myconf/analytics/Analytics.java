/*
 * Counts downloads per congress name in one private preferences file, under the key "downloads_"
 * plus the name. All callers share the single instance, whose synchronized methods serialise the
 * read-increment-write steps.
 */
package pl.bramevex.myconf.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/** Usage counts kept on the device per congress name. */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    public synchronized void trackDownload(Context context, String congressName) {
        SharedPreferences prefs = prefs(context);
        // A missing key counts as 0, so the first download stores 1. Reading and writing inside
        // one synchronized call keeps concurrent calls from losing a count.
        prefs.edit().putInt("downloads_" + congressName, prefs.getInt("downloads_" + congressName, 0) + 1).commit();
    }

    public synchronized void clearCongress(Context context, String congressName) {
        prefs(context).edit().remove("downloads_" + congressName).commit();
    }
}
