package pl.bramevex.myconf.socials;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.gson.model.surveys.Survey;
import pl.bramevex.myconf.socials.surveys.SurveyNotifier;
import pl.bramevex.myconf.sync.NotificationHelper;
import pl.bramevex.pncwa2021.R;

/** A congress's surveys from the surveys server (the master servers), and when its personal agenda is due a sync. */
public class AgendaUpdateChecker {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; it fits in int before widening.
     */
    private static final long AGENDA_SYNC_MILLIS = 60 * 60 * 1000;

    /** The surveys server's lists, apart from the external surveys that SurveyNotifier keeps. */
    private static final SurveyNotifier SURVEYS = new SurveyNotifier("server_surveys");

    /** Whether surveys of the congress are stored. */
    public static boolean isAvailable(Context context, int congressId) {
        return SURVEYS.hasSurveys(context, congressId);
    }

    /** The congress's surveys as last loaded from the surveys server, or null. */
    public static List<Survey> getSurveys(Context context, int congressId) {
        return SURVEYS.getSurveys(context, congressId);
    }

    /** Loads the congress's surveys; true when the server lists one that was not stored before. Off the main thread. */
    public static boolean checkForNew(Context context, int congressId) {
        // Blocks on the network; null when no master server answered, and then nothing is saved.
        String json = HttpConnector.getStringFromHosts("/surveys/resources/" + congressId,
                context.getResources().getStringArray(R.array.master_servers), null);
        if (json == null) {
            return false;
        }
        List<Survey> loaded = new Gson().fromJson(json, new TypeToken<List<Survey>>() { }.getType());
        // Read before saving, so new surveys are judged against the previous list, not the one
        // just loaded.
        List<Survey> stored = getSurveys(context, congressId);
        SURVEYS.saveSurveys(context, congressId, loaded);
        for (Survey survey : loaded) {
            // With no stored list, the first loaded survey counts as new. An empty loaded list is
            // still saved and gives false.
            if (stored == null || stored.stream().noneMatch(old -> old.getId() == survey.getId())) {
                return true;
            }
        }
        return false;
    }

    public static void showNotification(Context context, NotificationManager notificationManager, int congressId) {
        // 7879399 here and 7879397 with EXT_SURVEYS_ALERT_ACTION in SurveyNotificationTask; the
        // action tells these server surveys apart.
        NotificationHelper.showNotification(context.getString(R.string.notification_surveys_text),
                context.getString(R.string.notification_surveys_title), context.getString(R.string.notification_surveys_text),
                R.drawable.c4me_512, CongressMainActivity.class, 7879399, context, notificationManager,
                CongressMainActivity.SURVEYS_ALERT_ACTION, null, null, null, null);
    }

    /** Whether the personal agenda was last synced more than an hour ago. */
    public static boolean isUpdateNeeded(Context context, int congressId) {
        // AgendaSyncTask writes this key after a successful sync; a missing key reads 0, so a
        // congress never synced is always due.
        long synced = context.getSharedPreferences("agenda_sync", Context.MODE_PRIVATE).getLong("synced_" + congressId, 0);
        // If the clock moves back before the sync time, the difference is negative and no sync is
        // due until it passes again.
        return System.currentTimeMillis() - synced > AGENDA_SYNC_MILLIS;
    }
}
