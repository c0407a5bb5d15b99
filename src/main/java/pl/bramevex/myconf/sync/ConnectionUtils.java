package pl.bramevex.myconf.sync;

import android.content.Context;

/**
 * Network rule for downloads; the Wi-Fi check itself lives in NotificationHelper.
 */
public class ConnectionUtils {

    /** An automatic download runs by itself only on Wi-Fi; otherwise a notification asks. */
    public static boolean isDownloadAllowed(Context context) {
        return NotificationHelper.isWifiConnected(context);
    }
}
