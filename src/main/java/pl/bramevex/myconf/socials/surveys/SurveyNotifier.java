package pl.bramevex.myconf.socials.surveys;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.bramevex.myconf.gson.model.surveys.Survey;

/** The surveys last loaded for each congress, kept on the device. */
public class SurveyNotifier {

    /**
     * Shared instance on the "surveys" file. Other stores, such as "server_surveys", use their own
     * file, so their lists never overwrite these.
     */
    private static final SurveyNotifier INSTANCE = new SurveyNotifier("surveys");

    private final String store;

    /** Surveys kept under their own preferences file. */
    public SurveyNotifier(String store) {
        this.store = store;
    }

    public static SurveyNotifier getInstance() {
        return INSTANCE;
    }

    public void saveSurveys(Context context, int congressId, List<Survey> surveys) {
        // Key per congress, e.g. "surveys_12". commit writes synchronously, so call it off the
        // main thread; a later read sees the list.
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit()
                .putString("surveys_" + congressId, new Gson().toJson(surveys)).commit();
    }

    /** Whether any surveys of the congress are stored. */
    public boolean hasSurveys(Context context, int congressId) {
        List<Survey> surveys = getSurveys(context, congressId);
        // A stored empty list counts as no surveys.
        return surveys != null && !surveys.isEmpty();
    }

    /** The stored surveys, or null when none were loaded. */
    public List<Survey> getSurveys(Context context, int congressId) {
        String json = context.getSharedPreferences(store, Context.MODE_PRIVATE).getString("surveys_" + congressId, null);
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<Survey>>() { }.getType());
    }
}
