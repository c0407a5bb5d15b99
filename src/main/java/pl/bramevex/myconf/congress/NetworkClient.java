package pl.bramevex.myconf.congress;

import android.content.Context;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.pncwa2021.R;

/** Requests to the congress list server: the master servers, tried in turn. */
public class NetworkClient {

    /** The answer to the path, or null when no server answers. */
    public static String get(String path, Context context) {
        // Hosts come from the master_servers array in order; the last argument is passed as null.
        return HttpConnector.getStringFromHosts(path, context.getResources().getStringArray(R.array.master_servers), null);
    }
}
