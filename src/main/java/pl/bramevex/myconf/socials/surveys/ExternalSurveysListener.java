package pl.bramevex.myconf.socials.surveys;

import java.util.List;

import pl.bramevex.myconf.gson.model.surveys.Survey;

/** Told whether a congress has surveys. */
public interface ExternalSurveysListener {

    /**
     * Called when the congress has no surveys to show.
     */
    void onNoExternalSurveys();

    /**
     * Called with the congress's surveys.
     */
    void onSurveysLoaded(List<Survey> surveys);
}
