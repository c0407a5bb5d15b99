/*
 * Describes one download event for the statistics server. Callers fill it through StatsBuilder:
 * its constructor stamps the app, device and creation time, and its chained setters add the
 * action, congress and server before build hands the entry over.
 */
package pl.bramevex.myconf.gson.model.stats;

import android.content.Context;
import android.os.Build;

import pl.bramevex.myconf.common.PrefsUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;

/** A download statistic as sent to the stats server (Gson): what happened to which congress, on which app and device. */
public class DownloadStatsEntry {

    private String action;
    private int congress;
    private String server;
    private String app;
    private String device;
    private long time;

    public int getCongress() {
        return congress;
    }

    public static class StatsBuilder {

        private final DownloadStatsEntry entry = new DownloadStatsEntry();

        public StatsBuilder(Context context, ChannelConfig config) {
            // The app field joins the package name and this device's token with a space.
            entry.app = context.getPackageName() + " " + PrefsUtils.getDeviceToken(context);
            entry.device = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
            entry.time = System.currentTimeMillis();
        }

        public StatsBuilder action(String action) {
            entry.action = action;
            return this;
        }

        public StatsBuilder congress(int congress) {
            entry.congress = congress;
            return this;
        }

        public StatsBuilder server(String server) {
            entry.server = server;
            return this;
        }

        /**
         * Returns the builder's single entry, not a copy, so setters called after build still
         * change it.
         */
        public DownloadStatsEntry build() {
            return entry;
        }
    }
}
