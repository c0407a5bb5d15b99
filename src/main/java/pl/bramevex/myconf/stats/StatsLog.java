package pl.bramevex.myconf.stats;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Headers;
import okhttp3.Response;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.pncwa2021.R;

/**
 * The statistics kept on the device until the stats server takes them: per congress a log of usage
 * records, and download statistics that could not be sent yet.
 */
class StatsLog {

    /**
     * Key of the pending download set, in the same file as the congress logs.
     */
    static final String PENDING = "pending_downloads";

    /**
     * One file holds both the per-congress logs and the pending downloads.
     */
    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("stats_log", Context.MODE_PRIVATE);
    }

    /** Posts the JSON to the stats server (the master servers in turn); true when one took it. */
    static boolean post(Context context, String path, String json) {
        Response response = HttpConnector.postToHosts(path, context.getResources().getStringArray(R.array.master_servers),
                new Headers.Builder().build(), json);
        // A non-2xx answer or no answer at all both count as not sent.
        boolean ok = response != null && response.isSuccessful();
        if (response != null) {
            // Closed whatever the status, to free the connection.
            response.close();
        }
        return ok;
    }
}
