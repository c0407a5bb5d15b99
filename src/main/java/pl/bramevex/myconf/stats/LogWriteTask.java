package pl.bramevex.myconf.stats;

import android.content.Context;
import android.os.AsyncTask;

/** Appends a usage record to a congress's statistics log: execute(congress database name, record). */
public class LogWriteTask extends AsyncTask<String, Void, Void> {

    private final Context context;

    public LogWriteTask(Context context) {
        this.context = context;
    }

    /** One record: congress id, item id, item kind, action (1 added, 2 removed), user id and time, tab-separated. */
    public static String buildStatsRecord(int congressId, int itemId, String kind, int action, String userId) {
        // E.g. "12\t345\tsession\t1\tu7\t<ms>"; a tab inside kind or userId would shift the later
        // fields.
        return congressId + "\t" + itemId + "\t" + kind + "\t" + action + "\t" + userId + "\t" + System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Read, append and write under one lock, so concurrent writes and sends lose no records.
        synchronized (StatsLog.class) {
            String log = StatsLog.store(context).getString(params[0], "");
            // Every record ends with "\n", which SendStatsTask splits on.
            StatsLog.store(context).edit().putString(params[0], log + params[1] + "\n").commit();
        }
        return null;
    }
}
