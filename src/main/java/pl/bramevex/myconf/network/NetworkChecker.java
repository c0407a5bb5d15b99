package pl.bramevex.myconf.network;

import android.content.Context;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

public class NetworkChecker {

    private static final NetworkChecker INSTANCE = new NetworkChecker();

    public static NetworkChecker getInstance() {
        return INSTANCE;
    }

    public boolean isConnected(Context context) {
        return HttpConnector.isNetworkAvailable(context);
    }

    /** The congress this build is dedicated to (resource dedicated_congress_id), when it is stored. */
    public Congress getSelectedCongress(Context context) {
        int id = context.getResources().getInteger(R.integer.dedicated_congress_id);
        return id == -1 ? null : AccountUtils.getStoredCongresses(context).get(id);
    }
}
