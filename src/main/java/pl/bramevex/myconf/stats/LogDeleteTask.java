/*
 * execute(names...) removes each name's entry from the "stats_log" preferences, the same key that
 * LogWriteTask appends records to.
 */
package pl.bramevex.myconf.stats;

import android.content.Context;
import android.os.AsyncTask;

/** Drops the statistics logs of the named congresses. */
public class LogDeleteTask extends AsyncTask<String, Void, Void> {

    private final Context context;

    public LogDeleteTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... congressNames) {
        // Locks on StatsLog.class like the log writer and sender, so a removal cannot fall between
        // their read and their write of the same log.
        synchronized (StatsLog.class) {
            for (String name : congressNames) {
                StatsLog.store(context).edit().remove(name).commit();
            }
        }
        return null;
    }
}
