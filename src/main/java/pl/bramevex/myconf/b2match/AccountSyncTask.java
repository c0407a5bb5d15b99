package pl.bramevex.myconf.b2match;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/** Fetches the meetings of the congress's B2Match account from the B2Match server (the master servers) and keeps their times. */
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
        String userId = AccountUtils.getB2MatchAccount(context, congressName).getString("user_id", null);
        if (userId == null) {
            return null;
        }
        String json = HttpConnector.getStringFromHosts("/b2match/resources/meetings/" + config.getCongressId() + "/"
                + android.net.Uri.encode(userId), context.getResources().getStringArray(R.array.master_servers), null);
        if (json != null) {
            Map<String, Long> times = new Gson().fromJson(json, new TypeToken<Map<String, Long>>() { }.getType());
            AccountUtils.saveMeetingTimes(context, congressName, times);
            AccountUtils.setMeetingsEnabled(context, congressName, true);
        }
        return null;
    }
}
