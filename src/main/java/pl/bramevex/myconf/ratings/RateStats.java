package pl.bramevex.myconf.ratings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Headers;
import okhttp3.Response;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.gson.model.ratings.RateStatModel;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/**
 * Ratings of sessions and presentations: the congress's statistics from the ratings server (the master
 * servers), kept on the device, and the user's own votes.
 */
public class RateStats {

    public static final String sessionType = "session";
    public static final String ratingType = "presentation";
    /**
     * 15 × 60 × 1000 = 900000 ms, that is 15 minutes.
     */
    private static final long REFRESH_MILLIS = 15 * 60 * 1000;

    /** True once the ratings server has answered, so ratings are shown. */
    public static volatile boolean ratingEnabled;

    /**
     * All rating data shares one private file. Keys are per congress: stats_<id>, updated_<id> and
     * rated_<id>_<type>_<item>.
     */
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("rate_stats", Context.MODE_PRIVATE);
    }

    private static String[] hosts(Context context) {
        return context.getResources().getStringArray(R.array.master_servers);
    }

    /** Whether the congress's statistics are older than the refresh period. */
    public static boolean shouldShowRate(Context context, int congressId) {
        // A congress never updated has time 0, so the check is true at once. Updated 900001 ms ago
        // gives true, and exactly 900000 ms ago gives false.
        return System.currentTimeMillis() - store(context).getLong("updated_" + congressId, 0) > REFRESH_MILLIS;
    }

    /** Fetches the congress's statistics, {"<item id>": {"nov": n, "avg": x}, ...}; run off the main thread. */
    public static void update(Context context, ChannelConfig config) {
        int congressId = config.getCongressId();
        // null means no master server answered. The old statistics and timestamp are then kept,
        // and ratingEnabled is left as it was.
        String json = HttpConnector.getStringFromHosts("/ratings/resources/stats/" + congressId, hosts(context), null);
        if (json == null) {
            return;
        }
        // commit writes the statistics and timestamp together, and both are on disk before
        // ratingEnabled is set.
        store(context).edit().putString("stats_" + congressId, json).putLong("updated_" + congressId, System.currentTimeMillis()).commit();
        // volatile, so threads other than the background one that sets it see the new value.
        ratingEnabled = true;
    }

    /** The item's statistics from the last update, or null when it has none. */
    public static RateStatModel getStats(Context context, int congressId, int itemId) {
        String json = store(context).getString("stats_" + congressId, null);
        if (json == null) {
            return null;
        }
        // The whole stored JSON is parsed on every call. Keys are item ids as text, so item 42 is
        // looked up as "42".
        JsonObject stats = JsonParser.parseString(json).getAsJsonObject();
        return stats.has(String.valueOf(itemId)) ? new Gson().fromJson(stats.get(String.valueOf(itemId)), RateStatModel.class) : null;
    }

    public static boolean isRated(Context context, int congressId, int itemId, String type) {
        return store(context).getBoolean("rated_" + congressId + "_" + type + "_" + itemId, false);
    }

    /** Sends the user's vote (1 to 5); true, and remembered as rated, when the server took it. Off the main thread. */
    public static boolean rate(Context context, int congressId, int itemId, String type, int vote) {
        JsonObject body = new JsonObject();
        body.addProperty("rate", vote);
        // The type is part of the path, so one id can be rated once as a session and once as a
        // presentation. For congress 7 and presentation 42 the path is
        // /ratings/resources/rate/7/presentation/42.
        Response response = HttpConnector.postToHosts("/ratings/resources/rate/" + congressId + "/" + type + "/" + itemId,
                hosts(context), new Headers.Builder().build(), body.toString());
        boolean ok = response != null && response.isSuccessful();
        // The response is closed whether or not it succeeded, which releases its connection.
        if (response != null) {
            response.close();
        }
        if (ok) {
            // Setting updated_ to 0 makes shouldShowRate true, so the next check fetches
            // statistics that include this vote.
            store(context).edit().putBoolean("rated_" + congressId + "_" + type + "_" + itemId, true)
                    .putLong("updated_" + congressId, 0).commit();
        }
        return ok;
    }
}
