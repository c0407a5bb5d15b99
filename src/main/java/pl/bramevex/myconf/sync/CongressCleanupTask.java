/*
 * Removes a congress from the device. While holding the read lock for the congress database, it
 * deletes the cached image directory, clears and deletes the message-id, TWM and HTWM preference
 * files, and unsubscribes from the congress's push topic. After closing the database and releasing
 * the lock, it deletes the database file and the congress's account records. onPostExecute then
 * posts a CongressEvent so listeners can update the entry.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.fragments.CongressesFragment.CongressEntry;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.congress.CongressEvent;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.venues.ConferenceStore;

public class CongressCleanupTask extends AsyncTask<Void, Void, Void> {
    private Congress congress;
    private Context context;

    public CongressCleanupTask(Congress congress, Context context) {
        this.congress = congress;
        this.context = context;
    }

    protected Void doInBackground(Void... voids) {
        try {
            // The lock belongs to this database name in DatabaseLocks. The finally block releases
            // it even when a step throws.
            ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getDatabaseName()).readLock();
            readLock.lock();

            CongressDatabase db = null;
            try {
                db = CongressDatabase.getInstance(context, congress.getDatabaseName());
                SQLiteDatabase sqlliteDb = db.getDatabase();

                // The "<databaseName>_images" directory name is the same one ItemLoader uses when
                // it writes the images.
                new ImageUpdater((congress.getDatabaseName() + "_images"), context, sqlliteDb).deleteCache();

                // Preference files are removed by path, so this relies on the usual shared_prefs
                // folder beside the files directory.
                // cleared first, as the TWM prefs below, so the inbox's copy in memory goes too
                context.getSharedPreferences("MSGID" + congress.getId(), Context.MODE_PRIVATE).edit().clear().commit();
                File congressPrefsFile = new File(context.getFilesDir().getParent() + "/shared_prefs/MSGID" + congress.getId() + ".xml");
                if (congressPrefsFile.exists()) {
                    // A failed delete is only logged, and cleanup goes on.
                    if (!congressPrefsFile.delete()) {
                        AppLog.debug(CongressCleanupTask.class.getSimpleName(),
                                (context.getFilesDir().getParent() + "/shared_prefs/MSGID" + congress.getId() + ".xml") + " failed to remove");
                    }
                }

                ConferenceStore conferenceStore = ConferenceStore.getInstance();

                String prefsName;
                int conId = congress.getConferenceId();
                // The venue lookups read the congress database, so they must run before it is
                // closed and deleted.
                String conTwmVenue = conferenceStore.getTwmVenue(context, conId, sqlliteDb);
                if (conTwmVenue != null) {
                    // For example, conference 7 with venue "A" gives the preference file
                    // "7_A_TWM".
                    prefsName = conId + "_" + conTwmVenue + "_TWM";
                    SharedPreferences conTwmPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor conPrefsEdit = conTwmPrefs.edit();
                    conPrefsEdit.clear();
                    conPrefsEdit.commit();
                    File conPrefFile = new File(context.getFilesDir().getParent() + "/shared_prefs/" + prefsName + ".xml");
                    conPrefFile.delete();
                }
                List<String> htwmVenues = conferenceStore.getHtwmVenues(context, conId, sqlliteDb);
                if (htwmVenues != null) {
                    for (String hallString : htwmVenues) {
                        // Null hall names are skipped, so no "7_null_HTWM" file is built.
                        if (hallString == null) continue;
                        // For example, conference 7 with hall "H1" gives "7_H1_HTWM".
                        prefsName = conId + "_" + hallString + "_HTWM";
                        SharedPreferences htwmPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor htwmPrefsEdit = htwmPrefs.edit();
                        htwmPrefsEdit.clear();
                        htwmPrefsEdit.commit();
                        File htwmPrefsFile = new File(context.getFilesDir().getParent() + "/shared_prefs/" + prefsName + ".xml");
                        htwmPrefsFile.delete();
                    }
                }
                // For example, congress id 12 gives the topic "C4ME12". The unsubscribe call
                // returns a Firebase Task that is not awaited here, so it may finish after this
                // task ends.
                String topic = "C4ME" + congress.getId();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            } finally {
                // The handle is closed before the lock is released, so no open connection remains
                // once other lock holders proceed.
                if (db != null) db.close();
                readLock.unlock();
            }

            // The database file is deleted after the handle is closed and the lock is released.
            // The account records are removed only after that.
            CongressDatabase.deleteDatabase(context, congress.getDatabaseName());
            AccountUtils.removeDatabaseInfo(context, congress.getDatabaseName());
            AccountUtils.removeCongressSettings(context, congress.getId());
            AccountUtils.removeCongress(context, congress);
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // This runs after doInBackground whether or not every cleanup step completed, and it
        // reports the congress with STATUS_DEFAULT and 0.
        Bus.getInstance().post(new CongressEvent(congress.getId(), CongressEntry.STATUS_DEFAULT, 0));
    }
}
