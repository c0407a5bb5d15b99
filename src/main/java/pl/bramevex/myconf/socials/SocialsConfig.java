/*
 * Keeps per-survey social meeting data in a SharedPreferences file named
 * "<surveyId>_social_config". The file holds three JSON lists of SurveyMetadataModel: the fetched
 * config, the entries already notified, and the entries submitted. refreshSocialsEnabled fetches
 * the config through the proxy hosts when online, or falls back to the stored copy offline, and
 * reports whether any entry is active. isSocialsEnabled answers the same question from storage
 * alone. notifyActiveSurveys scans the stored config and posts a single notification for entries
 * due today, while markNotified and markSubmitted add entries to their sorted lists. Each read and
 * write must use exactly the same key strings, including the comma in the NOTIFIED key.
 */
package pl.bramevex.myconf.socials;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.gson.model.surveys.SurveyMetadataModel;
import pl.bramevex.myconf.sync.NotificationHelper;
import pl.bramevex.pncwa2021.R;

public class SocialsConfig {

    /**
     * These built-in proxy hosts are used when the socials_proxy_servers resource array is empty.
     */
    private static final String[] proxyUrls = new String[]{
            "http://proxy.example", "http://203.0.113.10"
    };

    /** The proxy hosts: the setting socials_proxy_servers where it names any, else the built-in ones. */
    private static String[] proxyUrls(Context context) {
        String[] configured = context.getResources().getStringArray(R.array.socials_proxy_servers);
        return configured.length > 0 ? configured : proxyUrls;
    }

    /**
     * Returns true when the JSON parses to a list with at least one entry whose active flag is 1.
     * For example, entries with active 0 and 1 give true. A parse error is logged under the
     * AgendaUpdateChecker tag and treated like an empty list. An empty string parses to null with
     * Gson, which also gives false.
     */
    private static boolean parseActiveConfig(String data) {
        Type listType = new TypeToken<List<SurveyMetadataModel>>() {}.getType();
        ArrayList<SurveyMetadataModel> resultList = null;
        try {
            resultList = new Gson().fromJson(data, listType);
        } catch(Exception ex) {
            AppLog.logError(AgendaUpdateChecker.class.getSimpleName(), ex.getMessage());
        }

        if ((resultList != null) && (resultList.size() > 0)) {
            for (SurveyMetadataModel item : resultList) {
                if (item.getActive() == 1) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static boolean refreshSocialsEnabled(Context context, int surveyId) {
        // When offline, the answer comes from the stored config. If nothing is stored, control
        // falls through to the final false.
        if (!HttpConnector.isNetworkAvailable(context)) {
            SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
            if (settings.contains("pl.bramevex.myconf.socials.CONFIG")) {
                String data = settings.getString("pl.bramevex.myconf.socials.CONFIG", "");
                return parseActiveConfig(data);
            }
        } else {
            // When the request fails (null data), false is returned and the previously stored
            // config is left untouched.
            String data = HttpConnector.getStringFromHosts("/SocialProxy/resources/social/"+ surveyId + "/config", proxyUrls(context), null);
            if (data != null) {
                SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // commit writes synchronously, so the read-back below sees the new value. The
                // answer is therefore computed from what was actually stored.
                editor.remove("pl.bramevex.myconf.socials.CONFIG");
                editor.putString("pl.bramevex.myconf.socials.CONFIG", data);
                editor.commit();
                if (settings.contains("pl.bramevex.myconf.socials.CONFIG")) {
                    String s = settings.getString("pl.bramevex.myconf.socials.CONFIG", "");
                    return parseActiveConfig(s);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Uses no network: this is the answer from whatever refreshSocialsEnabled stored last, and
     * false if it never stored anything.
     */
    public static boolean isSocialsEnabled(Context context, int surveyId) {
        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        if (settings.contains("pl.bramevex.myconf.socials.CONFIG")) {
            String data = settings.getString("pl.bramevex.myconf.socials.CONFIG", "");
            return parseActiveConfig(data);
        }
        return false;
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. Parse errors are swallowed
     * here.
     */
    private static ArrayList<SurveyMetadataModel> readConfigList(Context context, int surveyId) {
        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        ArrayList<SurveyMetadataModel> resultList = null;
        if (settings.contains("pl.bramevex.myconf.socials.CONFIG")) {
            Type listType = null;
            String data = settings.getString("pl.bramevex.myconf.socials.CONFIG", null);
            if (data != null) {
                listType = new TypeToken<List<SurveyMetadataModel>>() {}.getType();
                try {
                    resultList = new Gson().fromJson(data, listType);
                } catch(Exception ex) {
                }
            }
        }
        return (resultList);
    }

    /**
     * Returns null when offline. Otherwise the result of findWorkingHost for this survey's base
     * path on the proxy hosts is passed straight back.
     */
    public static String fetchSocialsConfigUrl(Context context, int surveyId) {
        if (!HttpConnector.isNetworkAvailable(context)) {
            return null;
        }
        return HttpConnector.findWorkingHost("/SocialProxy/resources/social/" + surveyId, proxyUrls(context));
    }

    /**
     * Returns null when nothing has been notified yet. Unlike readConfigList, a Gson parse error
     * here propagates to the caller.
     */
    private static ArrayList<SurveyMetadataModel> readNotifiedList(Context context, int surveyId) {
        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        ArrayList<SurveyMetadataModel> resultList = null;
        if (settings.contains("pl.bramevex,myconf.socials.NOTIFIED")) {
            Type listType = null;
            String data = settings.getString("pl.bramevex,myconf.socials.NOTIFIED", null);
            if (data != null) {
                listType = new TypeToken<List<SurveyMetadataModel>>() {
                }.getType();
                resultList = new Gson().fromJson(data, listType);
            }
        }
        return (resultList);
    }

    /**
     * Returns null when nothing has been submitted yet. A parse error propagates to the caller.
     */
    public static ArrayList<SurveyMetadataModel> readSubmittedList(Context context, int surveyId) {
        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        ArrayList<SurveyMetadataModel> resultList = null;
        if (settings.contains("pl.bramevex.myconf.socials.SUBMITTED")) {
            Type listType = null;
            String data = settings.getString("pl.bramevex.myconf.socials.SUBMITTED", null);
            if (data != null) {
                listType = new TypeToken<List<SurveyMetadataModel>>() {
                }.getType();
                resultList = new Gson().fromJson(data, listType);
            }
        }
        return (resultList);
    }

    private static boolean isNotified(Context context, int surveyId, int socialId) {
        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        if (settings.contains("pl.bramevex,myconf.socials.NOTIFIED")) {
            String data = settings.getString("pl.bramevex,myconf.socials.NOTIFIED", null);
            Type listType = new TypeToken<List<SurveyMetadataModel>>() {
            }.getType();
            ArrayList<SurveyMetadataModel> resultList = new Gson().fromJson(data, listType);
            // The binary search needs the stored list sorted in the model's natural order, which
            // markNotified maintains. It also needs that order to compare correctly against a
            // probe built from the id alone. A negative result means not found.
            int ids = Collections.binarySearch(resultList, new SurveyMetadataModel(socialId));
            return (ids >= 0);
        }
        return false;
    }

    private static boolean isSubmitted(Context context, int surveyId, int socialId) {
        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        if (settings.contains("pl.bramevex.myconf.socials.SUBMITTED")) {
            Type listType = null;
            String data = settings.getString("pl.bramevex.myconf.socials.SUBMITTED", null);
            if (data != null) {
                listType = new TypeToken<List<SurveyMetadataModel>>() {
                }.getType();
                ArrayList<SurveyMetadataModel> resultList = new Gson().fromJson(data, listType);
                // A linear scan by id, so the order of the stored list does not matter here.
                for (SurveyMetadataModel item : resultList) {
                    if (socialId == item.getId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stops quietly when no config is stored. Otherwise it collects not-submitted, not-notified,
     * active entries whose notify date is today and posts one notification carrying the notified
     * list.
     */
    public static void notifyActiveSurveys(Context context, NotificationManager nMgr, int surveyId) {
        Date today = new Date();
        // A date-only pattern, so parsed values are midnight of their day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<SurveyMetadataModel> configList = SocialsConfig.readConfigList(context, surveyId);
        if (configList == null) {
            return;
        }

        ArrayList<SurveyMetadataModel> listOfNotified = SocialsConfig.readNotifiedList(context, surveyId);
        if (listOfNotified == null) {
            // The new entries are appended to the stored notified entries, so the list passed on
            // holds both old and new.
            listOfNotified = new ArrayList<>();
        }
        boolean foundNew = false;
        Date start;
        Date notify;
        Date today_real;

        for (SurveyMetadataModel surveyMetadataModel : configList) {
            // Each of these checks re-reads and re-parses the preference file for every config
            // entry.
            if (SocialsConfig.isSubmitted(context, surveyId, surveyMetadataModel.getId())) {
                continue;
            }
            if (SocialsConfig.isNotified(context, surveyId, surveyMetadataModel.getId())) {
                continue;
            }
            if (surveyMetadataModel.getActive() == 0) {
                continue;
            }
            try {
                start = sdf.parse(surveyMetadataModel.getStart_s());
                notify = sdf.parse(surveyMetadataModel.getNotify_s());
                // Formatting today and parsing it back drops the time of day. For example,
                // mid-afternoon today becomes midnight today, so it can equal a date-only notify
                // value.
                today_real = sdf.parse(sdf.format(today));
            } catch (ParseException e) {
                e.printStackTrace();
                // An entry with a start or notify string that cannot be parsed is skipped, and the
                // remaining entries are still checked.
                continue;
            }
            // With the equality test, the not-before check is redundant: an entry qualifies only
            // when its notify date is today and falls after its start date. A notify date equal to
            // the start date is skipped.
            if (notify.after(start) && (today_real.before(notify) == false) && (today_real.equals(notify))) {
                foundNew = true;
                listOfNotified.add(surveyMetadataModel);
                // Sorting after each add keeps the list in the model's natural order.
                Collections.sort(listOfNotified);
            }

        }
        // One notification covers all new entries, with the list attached as the "notifiedList"
        // extra. Nothing in this method writes the list back to storage.
        if (foundNew) {
            NotificationHelper.showNotification(
                    context.getString(R.string.notification_socials_content_text),
                    context.getString(R.string.notification_socials_title),
                    context.getString(R.string.notification_socials_content_text),
                    R.drawable.c4me_512, CongressMainActivity.class,
                    7879398,
                    context, nMgr,
                    CongressMainActivity.SOCIAL_MEETINGS_ALERT_ACTION,
                    "notifiedList", listOfNotified,
                    context.getString(R.string.notification_socials_action_text),
                    R.drawable.ic_drawer
            );
        }
    }

    /**
     * Adds the survey to the stored notified list unless a binary search already finds it, so a
     * duplicate call changes nothing. The list is re-sorted before saving so later binary searches
     * stay valid.
     */
    public static void markNotified(Context ctx, int surveyId, SurveyMetadataModel survey) {
        Type stringStringMap = new TypeToken<List<SurveyMetadataModel>>() {}.getType();
        ArrayList<SurveyMetadataModel> listOfResult = null;
        Gson gson = new Gson();
        SharedPreferences settings = ctx.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        String data = settings.getString("pl.bramevex,myconf.socials.NOTIFIED", null);
        if (data == null) {
            listOfResult = new ArrayList<>();
        } else {
            listOfResult = gson.fromJson(data, stringStringMap);
        }
        int index = Collections.binarySearch(listOfResult, survey);
        if (index < 0 ) {
            listOfResult.add(survey);
            Collections.sort(listOfResult);
            SharedPreferences.Editor editor = settings.edit();
            // With HTML escaping disabled, characters such as < and & are stored literally in the
            // JSON rather than as unicode escapes.
            editor.putString("pl.bramevex,myconf.socials.NOTIFIED", new GsonBuilder().disableHtmlEscaping().create().toJson(listOfResult));
            editor.commit();
        }
    }

    /**
     * Records a submitted id as a model built from the id alone. An id already present leaves the
     * stored list unchanged.
     */
    public static void markSubmitted(Context context, int surveyId, int mid) {
        Type stringStringMap = new TypeToken<List<SurveyMetadataModel>>() {
        }.getType();
        ArrayList<SurveyMetadataModel> listOfResult = null;
        Gson gson = new Gson();

        SharedPreferences settings = context.getSharedPreferences(surveyId + "_social_config", Context.MODE_PRIVATE);
        String data = settings.getString("pl.bramevex.myconf.socials.SUBMITTED", null);
        if (data == null) {
            listOfResult = new ArrayList<>();
        } else {
            listOfResult = gson.fromJson(data, stringStringMap);
        }
        SurveyMetadataModel item = new SurveyMetadataModel(mid);
        int index = Collections.binarySearch(listOfResult, item);
        if (index < 0) {
            listOfResult.add(item);
            // Keeping the list sorted lets the binary search above find ids that are already
            // recorded.
            Collections.sort(listOfResult);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("pl.bramevex.myconf.socials.SUBMITTED", new GsonBuilder().disableHtmlEscaping().create().toJson(listOfResult));
            editor.commit();
        }
    }


}
