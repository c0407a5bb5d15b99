package pl.bramevex.myconf.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.model.Congress;

/**
 * The user's own state: the congresses stored on this device with their data versions, the current
 * congress (channel) and per-congress settings, kept in SharedPreferences.
 */
public class AccountUtils {

    /**
     * There are two files: accounts holds stored congresses and per-user values, and
     * current_congress holds only the channel config.
     */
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
        // Only a missing congressId counts as a new install. A saved config whose id is -1 is kept
        // as it is.
        if (!current(context).contains("congressId"))
            saveChannelConfig(context, new ChannelConfig());
    }

    /** Drops stored congresses whose database file is gone. */
    public static void refreshData(Context context) {
        // getStoredCongresses returns a new table, and removal edits only preferences, so removing
        // inside this loop is allowed.
        for (Congress congress : getStoredCongresses(context).values()) {
            if (findDatabase(context, congress.getDatabaseName()) == null)
                removeCongress(context, congress);
        }
    }

    /**
     * Chat is on by default, and a value already saved is never overwritten.
     */
    public static void applyChatSettings(SharedPreferences chatPrefs) {
        if (!chatPrefs.contains("chat_enabled"))
            chatPrefs.edit().putBoolean("chat_enabled", true).apply();
    }

    public static ChannelConfig getChannelConfig(Context context) {
        SharedPreferences prefs = current(context);
        // The result is null when no config was ever saved. getCurrentChannel turns that into a
        // new config.
        if (!prefs.contains("congressId"))
            return null;
        int id = prefs.getInt("congressId", -1);
        // The congress is null for id -1 or for an id that is not stored. The config still carries
        // the id.
        ChannelConfig config = new ChannelConfig(id, getStoredCongresses(context).get(id));
        config.custom = prefs.getBoolean("dedicated", false);
        config.setDownloadReported(prefs.getBoolean("downloadReported", false));
        // A missing lastVisit reads as 0, the epoch.
        config.lastVisit = new ChannelConfig.Visit(new Date(prefs.getLong("lastVisit", 0)));
        return config;
    }

    public static void saveChannelConfig(Context context, ChannelConfig config) {
        // commit rather than apply, so the config is on disk when this returns. getLastVisit must
        // not be null, because its date is read here.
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
        // The visit time is set first, so it is saved together with the config.
        config.lastVisit = new ChannelConfig.Visit(new Date());
        saveChannelConfig(context, config);
    }

    public static void clearCurrentChannel(Context context) {
        ChannelConfig config = getCurrentChannel(context);
        // Only the congress is dropped. The dedicated flag, download report and last visit are
        // kept.
        config.setCongressId(-1);
        saveChannelConfig(context, config);
    }

    /** Stores the congress with the JSON it was listed with. */
    public static void saveCongress(Context context, Congress congress, String json) {
        // Gson leaves out the transient json field, so the listing JSON is stored separately under
        // congress_json_<id>.
        getPreferences(context).edit().putString("congress_" + congress.getId(), new Gson().toJson(congress))
                .putString("congress_json_" + congress.getId(), json).commit();
    }

    public static void saveJson(Context context, Congress congress, String json) {
        saveCongress(context, congress, json);
    }

    public static boolean isStored(Context context, Congress congress) {
        // Both the preferences entry and the database file must exist.
        return getPreferences(context).contains("congress_" + congress.getId())
                && findDatabase(context, congress.getDatabaseName()) != null;
    }

    public static Hashtable<Integer, Congress> getStoredCongresses(Context context) {
        Hashtable<Integer, Congress> congresses = new Hashtable<>();
        SharedPreferences prefs = getPreferences(context);
        for (String key : prefs.getAll().keySet()) {
            // Matches keys like congress_12 only. congress_json_12 does not match, because letters
            // follow the first underscore.
            if (!key.matches("congress_\\d+"))
                continue;
            Congress congress = new Gson().fromJson(prefs.getString(key, null), Congress.class);
            try {
                // Missing listing JSON falls back to an empty object. Unparsable JSON is logged,
                // and the congress is kept without it.
                congress.setJson(new JSONObject(prefs.getString("congress_json_" + congress.getId(), "{}")));
            } catch (JSONException e) {
                AppLog.error("AccountUtils", e.getMessage());
            }
            congresses.put(congress.getId(), congress);
        }
        return congresses;
    }

    public static void removeCongress(Context context, Congress congress) {
        // The database file, its version and the congress's settings file are left in place.
        getPreferences(context).edit().remove("congress_" + congress.getId()).remove("congress_json_" + congress.getId()).commit();
    }

    /** The congress's database file, or null when it has none. */
    public static File findDatabase(Context context, String databaseName) {
        // getDatabasePath only builds the path. Whether the file exists decides the result.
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
        // This deletes the whole <id>_settings preferences file.
        context.deleteSharedPreferences(congressId + "_settings");
    }

    public static void setStatsEnabled(Context context, String congressName, boolean enabled) {
        getPreferences(context).edit().putBoolean("stats_" + congressName, enabled).commit();
    }

    /** Whether the user agreed that the congress collects statistics. */
    public static boolean isStatsEnabled(Context context, String congressName) {
        // The result is false until the user answers. Use hasStatsAnswer to tell a refusal from no
        // answer.
        return getPreferences(context).getBoolean("stats_" + congressName, false);
    }

    /** Whether the user answered the congress's statistics question. */
    public static boolean hasStatsAnswer(Context context, String congressName) {
        return getPreferences(context).contains("stats_" + congressName);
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

    /** The user's rankings (registered conferences) in the congress, as the congress's database lists them. */
    public static ArrayList<ConferenceRef> getConferences(Context context, int congressId) {
        String json = getPreferences(context).getString("rankings_" + congressId, null);
        return json == null ? new ArrayList<ConferenceRef>()
                : new Gson().fromJson(json, new TypeToken<ArrayList<ConferenceRef>>() { }.getType());
    }

    /** The planner and ratings of a user are kept per congress: the account is the current channel's congress. */
    public static int getAccountId(ChannelConfig account) {
        return account.getCongressId();
    }

    /** This installation's anonymous id in the congress's statistics, made on first use. */
    public static String getUserId(Context context, String databaseName) {
        SharedPreferences prefs = getPreferences(context);
        // The id is made once per database name, so channels sharing a database share one id.
        String id = prefs.getString("user_id_" + databaseName, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id_" + databaseName, id).commit();
        }
        return id;
    }

    public static String getNickname(SharedPreferences preferences) {
        return preferences.getString("user_nickname", null);
    }

    /** The key the chat server gave for the nickname, or null before the nickname is registered. */
    public static String getChatKey(SharedPreferences preferences) {
        return preferences.getString("chat_key", null);
    }

    public static void saveChatKey(Context context, String key) {
        getPreferences(context).edit().putString("chat_key", key).commit();
    }

    public static boolean hasB2MatchAccount(Context context, String congressName) {
        // Any saved user_id counts as an account, whatever its value.
        return getB2MatchAccount(context, congressName).contains("user_id");
    }

    /** The congress's B2Match account ("user_id"), kept in its own preferences. */
    public static SharedPreferences getB2MatchAccount(Context context, String congressName) {
        return context.getSharedPreferences("b2match_" + congressName, Context.MODE_PRIVATE);
    }

    public static void saveB2MatchAccount(Context context, String congressName, String userId) {
        getB2MatchAccount(context, congressName).edit().putString("user_id", userId).commit();
    }

    /** The b2match meetings kept for the congress: meeting id to its start in milliseconds. */
    public static Map<String, Long> getMeetingTimes(Context context, String congressName) {
        String json = getPreferences(context).getString("meeting_times_" + congressName, null);
        // Returns an empty map, never null, when nothing was saved.
        return json == null ? new HashMap<String, Long>()
                : new Gson().fromJson(json, new TypeToken<HashMap<String, Long>>() { }.getType());
    }

    /** The congress's B2Match meetings as the B2Match server lists them (a JSON array), or null. */
    public static String getMeetings(Context context, String congressName) {
        return getPreferences(context).getString("meetings_json_" + congressName, null);
    }

    public static void saveMeetings(Context context, String congressName, String json) {
        getPreferences(context).edit().putString("meetings_json_" + congressName, json).commit();
    }

    public static void saveMeetingTimes(Context context, String congressName, Map<String, Long> times) {
        getPreferences(context).edit().putString("meeting_times_" + congressName, new Gson().toJson(times)).commit();
    }

    /** Remembers the one-star vote given to a stand of an exhibition. */
    public static void saveVote(Context context, int eventId, int exhibitionId, int standId) {
        // One vote is kept per event and exhibition, so a new vote replaces the last one.
        getPreferences(context).edit().putInt("vote_" + eventId + "_" + exhibitionId, standId).commit();
    }

    /** The stand voted for in the exhibition, or null before a vote. */
    public static Integer getVotedStandId(Context context, int eventId, int exhibitionId) {
        // -1 marks no vote, so a stand whose id is -1 reads back as null.
        int standId = getPreferences(context).getInt("vote_" + eventId + "_" + exhibitionId, -1);
        return standId == -1 ? null : standId;
    }

    public static boolean getMarkersEnabled(Context context) {
        // Markers are on until the user turns them off.
        return getPreferences(context).getBoolean("map_markers", true);
    }

    public static void setMarkersEnabled(Context context, Boolean enabled) {
        // enabled must not be null, because it is unboxed here.
        getPreferences(context).edit().putBoolean("map_markers", enabled).commit();
    }

    /** The stand-markers switch is offered once the user has a stand list to mark, i.e. a stored congress. */
    public static boolean isSwitchAvailable(Context context) {
        return !getStoredCongresses(context).isEmpty();
    }

    public static boolean wasRatePromptHandled(Context context) {
        return getPreferences(context).getBoolean("rate_prompt_handled", false);
    }

    public static void setRatePromptHandled(Context context) {
        getPreferences(context).edit().putBoolean("rate_prompt_handled", true).commit();
    }

    /** How many stored congresses (channels) share the database name. */
    public static int countChannels(String databaseName, Context context) {
        int count = 0;
        for (Congress congress : getStoredCongresses(context).values()) {
            // databaseName must not be null. Names are compared exactly, case included.
            if (databaseName.equals(congress.getDatabaseName())) {
                count++;
            }
        }
        return count;
    }

    /** Forgets one channel whose database other channels still use. */
    public static void deleteChannel(Context context, int congressId) {
        // These are the same keys removeCongress drops. The database file and its version stay for
        // the other channels.
        getPreferences(context).edit().remove("congress_" + congressId).remove("congress_json_" + congressId).commit();
    }

    /** Drops the settings of a channel that was deleted while its database stays. */
    public static void updateChannels(Context context, Congress congress) {
        // Only the <id>_settings file is removed. Preferences entries and the database stay.
        removeCongressSettings(context, congress.getId());
    }
}
