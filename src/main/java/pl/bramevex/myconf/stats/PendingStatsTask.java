/*
 * Reposts each queued download statistic to the stats server and then replaces the queue with only
 * the entries that failed again; it is empty when all of them were sent.
 */
package pl.bramevex.myconf.stats;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedHashSet;
import java.util.Set;

/** Sends the download statistics that could not be sent before; those that fail again stay queued. */
public class PendingStatsTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public PendingStatsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Set<String> left = new LinkedHashSet<>();
        for (String entry : StatsLog.store(context).getStringSet(StatsLog.PENDING, new LinkedHashSet<String>())) {
            // An entry reads "<congressId> <json>". For example, "12 {...}" posts "{...}" to
            // /stats/resources/download/12. The id has no space in it, so the first space is the
            // separator even when the JSON contains spaces.
            int space = entry.indexOf(' ');
            if (!StatsLog.post(context, DownloadStatTask.PATH + "/" + entry.substring(0, space), entry.substring(space + 1))) {
                left.add(entry);
            }
        }
        StatsLog.store(context).edit().putStringSet(StatsLog.PENDING, left).commit();
        return null;
    }
}
