package pl.bramevex.myconf.activities;

/** The drawer's entry for surveys that were announced by notification: the same list of the congress's surveys. */
public class ExternalSurveysActivity extends SurveysActivity {
}
