/*
 * Runs one congress database update as an AsyncTask. doInBackground downloads, validates and
 * installs the archive, and forwards download progress through publishProgress. onProgressUpdate
 * passes each status to the optional CheckListener on the main thread. onPostExecute reports -3 or
 * -2 and then calls the CongressActions callback, which must therefore not be null. The shared
 * DatabaseLocks write lock keeps readers of the same database name out only while the old file is
 * deleted, the new one is renamed in and the version is saved.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;

/**
 * Downloads a congress's zipped database from the repository hosts in turn, unzips and validates
 * it, swaps it in under the congress's write lock and loads its rankings and images.
 * Status to the CheckListener: the download progress in %, -1 when installing starts, -2 when it
 * failed, -3 when it is done.
 */
public class UpdateService extends AsyncTask<Void, Integer, Boolean> {

    public interface CheckListener {
        void onStatusChanged(int status, Congress congress);
    }

    public interface CongressActions {
        void onUpdateFailed(Congress congress);

        void onUpdateFinished(boolean ok, Date lastCriticalTimestamp, Congress congress);
    }

    private final Context context;
    private final CongressRepository repository;
    private final String version;
    private final CheckListener checkListener;
    private final CongressActions actions;
    private final Date lastCriticalTimestamp;

    public UpdateService(Context context, CongressRepository repository, String version, CheckListener checkListener,
                         CongressActions actions, Date lastCriticalTimestamp, boolean forceCongressSqlite) {
        this.context = context;
        this.repository = repository;
        this.version = version;
        this.checkListener = checkListener;
        this.actions = actions;
        this.lastCriticalTimestamp = lastCriticalTimestamp;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Congress congress = repository.congress;
        String name = congress.getDatabaseName();
        try {
            // The path is built from the database name and the requested version; for example,
            // name pncwa2021 and version 3 give /sqlites/pncwa2021/3/sqlite.zip.
            ByteArrayOutputStream zipped = HttpConnector.downloadToStream("/sqlites/" + name + "/" + version + "/sqlite.zip",
                    repository.queryParams, this::publishProgress);
            publishProgress(-1);
            String tmpPath = repository.unzipToTempFile(context, zipped, name, version);
            // Validation runs on the temporary file before any lock is taken, so an archive that
            // fails it leaves the installed database and its saved version untouched.
            if (!DatabaseValidator.create(context, tmpPath).validate())
                return false;
            ReentrantReadWriteLock.WriteLock writeLock = DatabaseLocks.getLock(name).writeLock();
            writeLock.lock();
            try {
                File target = context.getDatabasePath(name);
                target.getParentFile().mkdirs();
                // The installed file is deleted before the rename so that the renamed file takes
                // its name, and the version is saved only after a successful rename.
                context.deleteDatabase(name);
                if (!new File(tmpPath).renameTo(target))
                    return false;
                AccountUtils.saveCongressVersion(context, name, version);
            } finally {
                writeLock.unlock();
            }
            // ItemLoader runs after the write lock is released, so it does not hold readers of
            // this database back.
            new ItemLoader(context).loadWithImages(congress);
            return true;
        } catch (SyncException e) {
            AppLog.error("UpdateService", e.getMessage());
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... status) {
        if (checkListener != null)
            checkListener.onStatusChanged(status[0], repository.congress);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (checkListener != null)
            checkListener.onStatusChanged(ok ? -3 : -2, repository.congress);
        actions.onUpdateFinished(ok, lastCriticalTimestamp, repository.congress);
    }
}
