package pl.bramevex.myconf.sync;

import android.content.Context;

import pl.bramevex.myconf.network.NetworkChecker;

public class ConnectionUtils {

    /** An automatic download runs only while the device is online. */
    public static boolean isDownloadAllowed(Context context) {
        return NetworkChecker.getInstance().isConnected(context);
    }
}
