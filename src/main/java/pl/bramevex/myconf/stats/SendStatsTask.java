/*
 * For each congress name passed to execute, skips the names without stats consent. It reads the
 * log under the StatsLog lock and posts its lines as a JSON array. On success it cuts away only
 * the part that was sent.
 */
package pl.bramevex.myconf.stats;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import pl.bramevex.myconf.settings.prefs.AccountUtils;

/** Sends a congress's statistics log, when the user agreed, to the stats server and empties it once the server took it. */
public class SendStatsTask extends AsyncTask<String, Void, Void> {

    private final Context context;

    public SendStatsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... congressNames) {
        for (String name : congressNames) {
            if (!AccountUtils.isStatsEnabled(context, name)) {
                continue;
            }
            String log;
            // The lock covers only the read and not the network post, so LogWriteTask can keep
            // appending while the upload runs.
            synchronized (StatsLog.class) {
                log = StatsLog.store(context).getString(name, "");
            }
            // An empty log sends nothing. split drops the trailing empty string, so "a\nb\n" is
            // posted as ["a","b"].
            if (!log.isEmpty() && StatsLog.post(context, "/stats/resources/log/" + name, new Gson().toJson(log.split("\n")))) {
                synchronized (StatsLog.class) {
                    String now = StatsLog.store(context).getString(name, "");
                    // LogWriteTask only appends, so the text read before posting is the start of
                    // the current text. Cutting off its length keeps exactly the records added
                    // during the post.
                    StatsLog.store(context).edit().putString(name, now.substring(log.length())).commit();
                }
            }
        }
        return null;
    }
}
