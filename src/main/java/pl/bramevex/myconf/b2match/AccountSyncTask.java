/*
 * Runs off the main thread. It reads the B2Match user id stored for the congress, fetches that
 * user's meetings as JSON from the first master server that answers, and saves both a map from
 * meeting id to start time and the raw JSON. It then turns meetings on for the congress. If there
 * is no user id or no server answers, nothing is saved or changed.
 */
package pl.bramevex.myconf.b2match;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/** Fetches the meetings of the congress's B2Match account from the B2Match server (the master servers) and keeps them. */
public class AccountSyncTask extends AsyncTask<Void, Void, Void> {

    private final ChannelConfig config;
    private final String congressName;
    private final Context context;

    public AccountSyncTask(ChannelConfig config, String congressName, Context context) {
        this.config = config;
        this.congressName = congressName;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Without a stored user id there is no account to sync, so the task ends with no request
        // made.
        String userId = AccountUtils.getB2MatchAccount(context, congressName).getString("user_id", null);
        if (userId == null) {
            return null;
        }
        // The user id is URI-encoded so that characters such as "/" or spaces cannot break the
        // path; a null result means no host returned a body.
        String json = HttpConnector.getStringFromHosts("/b2match/resources/meetings/" + config.getCongressId() + "/"
                + android.net.Uri.encode(userId), context.getResources().getStringArray(R.array.master_servers), null);
        if (json != null) {
            Map<String, Long> times = new HashMap<>();
            // Expects a JSON array of objects, each with an "id" and a numeric "start".
            for (JsonElement meeting : JsonParser.parseString(json).getAsJsonArray()) {
                times.put(meeting.getAsJsonObject().get("id").getAsString(), meeting.getAsJsonObject().get("start").getAsLong());
            }
            AccountUtils.saveMeetingTimes(context, congressName, times);
            AccountUtils.saveMeetings(context, congressName, json);
            // Meetings are enabled only after their times and JSON have been saved, so they are
            // never enabled without data.
            AccountUtils.setMeetingsEnabled(context, congressName, true);
        }
        return null;
    }
}
