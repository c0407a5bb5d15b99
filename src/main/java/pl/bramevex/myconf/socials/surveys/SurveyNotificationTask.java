/*
 * Checks in the background whether surveys are stored and, back on the main thread, posts a
 * notification when they are. The check reads only the list kept by SurveyNotifier's shared
 * instance in its "surveys" preferences file, not the "server_surveys" file used by
 * AgendaUpdateChecker. Nothing here loads surveys, so they must already have been saved for a
 * notification to appear. Build the task with create(), then execute it once, as with any
 * AsyncTask.
 */
package pl.bramevex.myconf.socials.surveys;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.sync.NotificationHelper;
import pl.bramevex.pncwa2021.R;

/** Tells the user about a congress's external surveys once they are loaded. */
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
        // Reads and parses the stored JSON off the main thread; the result is true only when the
        // stored list is non-null and non-empty.
        return SurveyNotifier.getInstance().hasSurveys(context, congressId);
    }

    @Override
    protected void onPostExecute(Boolean available) {
        // hasSurveys returns a primitive boolean, so the boxed value here is never null and
        // unboxing it cannot throw.
        if (available) {
            // Uses id 7879397 and EXT_SURVEYS_ALERT_ACTION, where AgendaUpdateChecker's notice for
            // server surveys uses 7879399 and SURVEYS_ALERT_ACTION.
            NotificationHelper.showNotification(context.getString(R.string.notification_surveys_text),
                    context.getString(R.string.notification_surveys_title), context.getString(R.string.notification_surveys_text),
                    R.drawable.c4me_512, CongressMainActivity.class, 7879397, context, notificationManager,
                    CongressMainActivity.EXT_SURVEYS_ALERT_ACTION, null, null, null, null);
        }
    }
}
