/*
 * Call execute(json) with the congress id given at construction. The JSON is posted to
 * PATH/<congressId> through StatsLog.post. On failure the entry "<congressId> <json>" is queued in
 * the pending set, which PendingStatsTask later splits at the first space.
 */
package pl.bramevex.myconf.stats;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedHashSet;
import java.util.Set;

/** Sends a download statistic (JSON); one that cannot be sent waits for PendingStatsTask. */
public class DownloadStatTask extends AsyncTask<String, Void, Void> {

    static final String PATH = "/stats/resources/download";

    private final Context context;
    private final int congressId;

    public DownloadStatTask(Context context, int congressId) {
        this.context = context;
        this.congressId = congressId;
    }

    @Override
    protected Void doInBackground(String... json) {
        if (!StatsLog.post(context, PATH + "/" + congressId, json[0])) {
            // Copies the stored set before adding, because a set returned by getStringSet must not
            // be modified. Since it is a set, an identical statistic queued twice is kept only
            // once.
            Set<String> pending = new LinkedHashSet<>(StatsLog.store(context).getStringSet(StatsLog.PENDING, new LinkedHashSet<String>()));
            pending.add(congressId + " " + json[0]);
            StatsLog.store(context).edit().putStringSet(StatsLog.PENDING, pending).commit();
        }
        return null;
    }
}
