/*
 * Provides a shared instance that reports whether the network is available and which congress this
 * app build is tied to.
 */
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

    /** The congress this build is dedicated to (resource dedicated_congress_id), as stored or, before its download, by its id alone. */
    public Congress getSelectedCongress(Context context) {
        int id = context.getResources().getInteger(R.integer.dedicated_congress_id);
        // An id of -1 means the build is not tied to any congress.
        if (id == -1) {
            return null;
        }
        Congress stored = AccountUtils.getStoredCongresses(context).get(id);
        // The fallback carries only the id. For example, id 7 gives localId -1 and null dates,
        // path and name, so getDatabaseName returns null.
        return stored != null ? stored : new Congress(null, null, null, id, -1, null, null, null);
    }
}
