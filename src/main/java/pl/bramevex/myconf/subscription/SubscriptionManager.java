package pl.bramevex.myconf.subscription;

import android.content.Context;
import android.content.SharedPreferences;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.pncwa2021.R;

/** Congresses opened by a keyword: the keyword server's answer decides, and an accepted keyword is remembered. */
public class SubscriptionManager {

    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences store(Context context) {
        return context.getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
    }

    public boolean isUnlocked(Context context, int congressId) {
        // False until unlock gets an "ok"; nothing here ever resets it.
        return store(context).getBoolean("unlocked_" + congressId, false);
    }

    /** Asks the keyword server (the master servers) about the keyword; true, and remembered, only when it says "ok". */
    public boolean unlock(Context context, int congressId, String keyword) {
        // Blocks on the network. Uri.encode keeps a keyword with slashes or spaces as one path
        // segment.
        String answer = HttpConnector.getStringFromHosts("/keywords/resources/check/" + congressId + "/"
                + android.net.Uri.encode(keyword), context.getResources().getStringArray(R.array.master_servers), null);
        // Surrounding whitespace is ignored. Any other answer, or none, gives false and stores
        // nothing, so an earlier unlock stays.
        boolean ok = answer != null && answer.trim().equals("ok");
        if (ok) {
            store(context).edit().putBoolean("unlocked_" + congressId, true).commit();
        }
        return ok;
    }
}
