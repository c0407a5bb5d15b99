/*
 * Turns the session ids that AgendaRepository returns for the congress into JSON and posts them to
 * the planner path on the master servers. On a successful answer it stores the current time under
 * "synced_<congressId>" in the "agenda_sync" preferences. AgendaUpdateChecker.isUpdateNeeded reads
 * that same key, so a failed or missing response leaves the old time, and the agenda stays due for
 * a sync.
 */
package pl.bramevex.myconf.socials.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.Response;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.pncwa2021.R;

/** Sends the user's planner of a congress to the planner server (the master servers) and notes when it was synced. */
public class AgendaSyncTask extends AsyncTask<Void, Void, Void> {

    private final int congressId;
    private final Context context;

    private AgendaSyncTask(int congressId, Context context) {
        this.congressId = congressId;
        this.context = context;
    }

    /**
     * Keeps the application context rather than the activity, so the task holds no reference to an
     * activity that may be gone before the background work ends.
     */
    public static AgendaSyncTask create(int congressId, Activity activity) {
        return new AgendaSyncTask(congressId, activity.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String planner = new Gson().toJson(AgendaRepository.getSessionIdsForAgenda(congressId, context));
        Response response = HttpConnector.postToHosts("/planner/resources/" + congressId,
                context.getResources().getStringArray(R.array.master_servers), new Headers.Builder().build(), planner);
        // A null response means no host answered, and no sync time is written.
        if (response != null) {
            if (response.isSuccessful()) {
                context.getSharedPreferences("agenda_sync", Context.MODE_PRIVATE).edit()
                        .putLong("synced_" + congressId, System.currentTimeMillis()).commit();
            }
            // Closes the response whether or not it succeeded, which releases its body and
            // connection.
            response.close();
        }
        return null;
    }
}
