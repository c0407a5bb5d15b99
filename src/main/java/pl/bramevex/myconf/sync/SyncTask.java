/*
 * Checks in the background whether the configured congress's server database version differs from
 * the stored one, and if it does, starts an import of that version. doInBackground fetches and
 * compares the version off the main thread. onPostExecute then hands a non-null version to the
 * repository's importDatabase with this task as the callback, and both callback methods only log
 * the outcome.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/** Brings a custom app's congress database up to the server's version in the background. */
public class SyncTask extends AsyncTask<Void, Void, String> implements UpdateService.CongressActions {

    private final Context context;
    private final CongressRepository repository;

    public SyncTask(Context context, ChannelConfig config) {
        this.context = context;
        this.repository = new CongressRepository(config.getCongress(), context.getResources().getStringArray(R.array.delta3_servers));
    }

    /** The server's version when it differs from the stored one, else null. */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            // trim removes surrounding whitespace from the server's reply, so the same version
            // followed by a newline still matches the stored one.
            String version = repository.fetchRemoteVersion(repository.queryParams, context).trim();
            return version.equals(repository.getLocalVersion(context)) ? null : version;
        } catch (VersionException e) {
            AppLog.error("SyncTask", e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String version) {
        if (version != null) {
            // Because this task is passed as the CongressActions, the import's result only reaches
            // the log.
            repository.importDatabase(context, version, null, this, null, false);
        }
    }

    @Override
    public void onUpdateFailed(Congress congress) {
        AppLog.info("SyncTask", "no update of " + congress.getDatabaseName());
    }

    @Override
    public void onUpdateFinished(boolean ok, Date lastCriticalTimestamp, Congress congress) {
        AppLog.info("SyncTask", (ok ? "updated " : "could not update ") + congress.getDatabaseName());
    }
}
