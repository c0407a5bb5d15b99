package pl.bramevex.myconf.socials.surveys;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import pl.bramevex.myconf.socials.AgendaUpdateChecker;

/** Tells the user about a congress's surveys once they are loaded. */
public class SurveyNotificationTask extends AsyncTask<Void, Void, Boolean> {

    private final int congressId;
    private final Context context;
    private final NotificationManager notificationManager;

    private SurveyNotificationTask(int congressId, Context context, NotificationManager notificationManager) {
        this.congressId = congressId;
        this.context = context;
        this.notificationManager = notificationManager;
    }

    public static SurveyNotificationTask create(int congressId, Context context, NotificationManager notificationManager) {
        return new SurveyNotificationTask(congressId, context, notificationManager);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return AgendaUpdateChecker.isAvailable(context, congressId);
    }

    @Override
    protected void onPostExecute(Boolean available) {
        if (available) {
            AgendaUpdateChecker.showNotification(context, notificationManager, congressId);
        }
    }
}
