package pl.bramevex.myconf.activities;

import java.util.List;

import pl.bramevex.myconf.gson.model.surveys.Survey;
import pl.bramevex.myconf.socials.surveys.SurveyNotifier;

/** The drawer's entry for the external surveys handed to the congress screens (onSurveysLoaded). */
public class ExternalSurveysActivity extends SurveysActivity {

    /**
     * Only the source differs: surveys come from SurveyNotifier, and a tap still opens each one's
     * link.
     */
    @Override
    protected List<Survey> stored(int congressId) {
        return SurveyNotifier.getInstance().getSurveys(this, congressId);
    }
}
