/*
 * Lists survey titles in the drawer list screen and opens a tapped survey's URL through
 * HttpConnector. The surveys come from the overridable stored method, so a subclass can show a
 * different list on the same screen.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.myconf.common.DrawerListActivity;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.gson.model.surveys.Survey;
import pl.bramevex.myconf.socials.AgendaUpdateChecker;
import pl.bramevex.pncwa2021.R;

/** The congress's surveys; a tapped survey opens its form in the browser. */
public class SurveysActivity extends DrawerListActivity {

    @Override
    protected int titleRes() {
        return R.string.main_app_tabs_view_button_surveys;
    }

    @Override
    protected int iconRes() {
        return R.drawable.survey_toolbar_icon_merge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Survey> stored = stored(getCongressParams().getCongressId());
        // A null list from stored is shown as empty.
        List<Survey> surveys = stored == null ? new ArrayList<Survey>() : stored;
        List<String> titles = new ArrayList<>();
        for (Survey survey : surveys) {
            titles.add(survey.getTitle());
        }
        show(titles);
        // Positions match because the titles were built from surveys in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> HttpConnector.openUrl(this, surveys.get(position).getUrl()));
    }

    /** The surveys server's list of the congress. */
    protected List<Survey> stored(int congressId) {
        return AgendaUpdateChecker.getSurveys(this, congressId);
    }
}
