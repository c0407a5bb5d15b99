package pl.bramevex.myconf.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.model.Congress;

/**
 * The user's own state: the congresses stored on this device with their data versions, the current
 * congress (channel) and per-congress settings, kept in SharedPreferences.
 */
public class AccountUtils {

    private static final String PREFS = "accounts";
    private static final String CURRENT = "current_congress";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences current(Context context) {
        return context.getSharedPreferences(CURRENT, Context.MODE_PRIVATE);
    }

    /** Makes sure a channel config exists; a new install starts with no congress chosen. */
    public static void initializeData(Context context) {
        if (!current(context).contains("congressId"))
            saveChannelConfig(context, new ChannelConfig());
    }

    /** Drops stored congresses whose database file is gone. */
    public static void refreshData(Context context) {
        for (Congress congress : getStoredCongresses(context).values()) {
            if (findDatabase(context, congress.getDatabaseName()) == null)
                removeCongress(context, congress);
        }
    }

    public static void applyChatSettings(SharedPreferences chatPrefs) {
        if (!chatPrefs.contains("chat_enabled"))
            chatPrefs.edit().putBoolean("chat_enabled", true).apply();
    }

    public static ChannelConfig getChannelConfig(Context context) {
        SharedPreferences prefs = current(context);
        if (!prefs.contains("congressId"))
            return null;
        int id = prefs.getInt("congressId", -1);
        ChannelConfig config = new ChannelConfig(id, getStoredCongresses(context).get(id));
        config.custom = prefs.getBoolean("dedicated", false);
        config.setDownloadReported(prefs.getBoolean("downloadReported", false));
        config.lastVisit = new ChannelConfig.Visit(new Date(prefs.getLong("lastVisit", 0)));
        return config;
    }

    public static void saveChannelConfig(Context context, ChannelConfig config) {
        current(context).edit().putInt("congressId", config.getCongressId()).putBoolean("dedicated", config.isCustomApp())
                .putBoolean("downloadReported", config.isDownloadReported())
                .putLong("lastVisit", config.getLastVisit().getDate().getTime()).commit();
    }

    public static ChannelConfig getCurrentChannel(Context context) {
        ChannelConfig config = getChannelConfig(context);
        return config != null ? config : new ChannelConfig();
    }

    /** The congress being opened becomes the current one, visited now. */
    public static void setCurrentChannel(Context context, ChannelConfig config) {
        config.lastVisit = new ChannelConfig.Visit(new Date());
        saveChannelConfig(context, config);
    }

    public static void clearCurrentChannel(Context context) {
        ChannelConfig config = getCurrentChannel(context);
        config.setCongressId(-1);
        saveChannelConfig(context, config);
    }

    /** Stores the congress with the JSON it was listed with. */
    public static void saveCongress(Context context, Congress congress, String json) {
        getPreferences(context).edit().putString("congress_" + congress.getId(), new Gson().toJson(congress))
                .putString("congress_json_" + congress.getId(), json).commit();
    }

    public static void saveJson(Context context, Congress congress, String json) {
        saveCongress(context, congress, json);
    }

    public static boolean isStored(Context context, Congress congress) {
        return getPreferences(context).contains("congress_" + congress.getId())
                && findDatabase(context, congress.getDatabaseName()) != null;
    }

    public static Hashtable<Integer, Congress> getStoredCongresses(Context context) {
        Hashtable<Integer, Congress> congresses = new Hashtable<>();
        SharedPreferences prefs = getPreferences(context);
        for (String key : prefs.getAll().keySet()) {
            if (!key.matches("congress_\\d+"))
                continue;
            Congress congress = new Gson().fromJson(prefs.getString(key, null), Congress.class);
            try {
                congress.setJson(new JSONObject(prefs.getString("congress_json_" + congress.getId(), "{}")));
            } catch (JSONException e) {
                AppLog.error("AccountUtils", e.getMessage());
            }
            congresses.put(congress.getId(), congress);
        }
        return congresses;
    }

    public static void removeCongress(Context context, Congress congress) {
        getPreferences(context).edit().remove("congress_" + congress.getId()).remove("congress_json_" + congress.getId()).commit();
    }

    /** The congress's database file, or null when it has none. */
    public static File findDatabase(Context context, String databaseName) {
        File file = context.getDatabasePath(databaseName);
        return file.exists() ? file : null;
    }

    public static String getCongressVersion(Context context, String databaseName) {
        return getPreferences(context).getString("version_" + databaseName, null);
    }

    public static void saveCongressVersion(Context context, String databaseName, String version) {
        getPreferences(context).edit().putString("version_" + databaseName, version).commit();
    }

    public static void removeDatabaseInfo(Context context, String databaseName) {
        getPreferences(context).edit().remove("version_" + databaseName).commit();
    }

    public static void removeCongressSettings(Context context, int congressId) {
        context.deleteSharedPreferences(congressId + "_settings");
    }

    public static void setStatsEnabled(Context context, String congressName, boolean enabled) {
        getPreferences(context).edit().putBoolean("stats_" + congressName, enabled).commit();
    }

    /** Whether the congress's b2match meetings are kept on this device. */
    public static void setMeetingsEnabled(Context context, String congressName, boolean enabled) {
        getPreferences(context).edit().putBoolean("meetings_" + congressName, enabled).commit();
    }

    public static void saveNickname(Context context, String nickname) {
        getPreferences(context).edit().putString("user_nickname", nickname).commit();
    }

    public static void saveRankings(Context context, ArrayList<ConferenceRef> rankings, int congressId) {
        getPreferences(context).edit().putString("rankings_" + congressId, new Gson().toJson(rankings)).commit();
    }
}
