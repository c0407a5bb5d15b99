/*
 * Drives the agenda screen against the stub congress server and checks how surveys reach the user.
 * The server's surveys must raise one notification and exactly one drawer entry titled Surveys.
 * The notification's intent finishes the agenda and opens SurveysActivity, which shows the
 * server's survey. External surveys passed to onSurveysLoaded on a second agenda add a second
 * Surveys entry, and only ExternalSurveysActivity lists them. The main looper is paused, so posted
 * work is not taken as done right after a call, and results are checked through waitFor
 * conditions.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.drawer.DrawerTabItem;
import pl.bramevex.myconf.gson.model.surveys.Survey;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The surveys server's surveys (drawer entry, notification) apart from the external surveys handed to onSurveysLoaded. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SurveysTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theServersSurveysHaveOneEntryAndNotificationExternalOnesTheirOwn() throws Exception {
        // The server runs and the congress database is installed first, so the agenda opened next
        // has data and surveys to load.
        CongressServer.start();
        TestDatabases.installCongress(context);
        AgendaSherlockFragmentActivity agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ListView drawer = agenda.findViewById(R.id.left_drawer);
        assertTrue("new surveys are announced and listed",
                waitFor(() -> shadowOf(notifications).getNotification(7879399) != null && surveyEntries(drawer) > 0));
        assertEquals("one Surveys entry", 1, surveyEntries(drawer));

        shadowOf(notifications).getNotification(7879399).contentIntent.send();
        assertTrue(waitFor(() -> agenda.isFinishing()));
        Intent opened = shadowOf(agenda).getNextStartedActivity();
        // Skips started intents that have no component or whose class is outside the pl. packages.
        // If none is left, the next call gives null and the test fails with a
        // NullPointerException.
        while (opened.getComponent() == null || !opened.getComponent().getClassName().startsWith("pl."))
            opened = shadowOf(agenda).getNextStartedActivity();
        assertEquals(SurveysActivity.class.getName(), opened.getComponent().getClassName());
        SurveysActivity surveys = Robolectric.buildActivity(SurveysActivity.class, opened).setup().get();
        assertTrue(findText(surveys, "How was the opening?") != null);

        AgendaSherlockFragmentActivity again = Screens.open(AgendaSherlockFragmentActivity.class);
        // The anonymous TypeToken subclass keeps List<Survey> as the target type, so Gson builds
        // Survey objects rather than maps.
        List<Survey> external = new Gson().fromJson("[{\"id\": 9, \"title\": \"Sponsor poll\", \"url\": \"http://localhost/\"}]",
                new TypeToken<List<Survey>>() { }.getType());
        assertEquals("no external surveys yet", 1, surveyEntries(again.findViewById(R.id.left_drawer)));
        again.onSurveysLoaded(external);
        assertTrue("the external surveys get their own entry", waitFor(() -> surveyEntries(again.findViewById(R.id.left_drawer)) == 2));
        ExternalSurveysActivity externalSurveys = Screens.open(ExternalSurveysActivity.class);
        assertTrue(findText(externalSurveys, "Sponsor poll") != null);
        assertTrue(findText(externalSurveys, "How was the opening?") == null);
    }

    /**
     * Counts drawer items titled Surveys from position 1 on, so item 0 is never checked, and a
     * missing adapter gives 0. For items [x, Agenda, Surveys, Surveys] it gives 2. Every item from
     * position 1 on must be a DrawerTabItem, or the cast throws.
     */
    private static int surveyEntries(ListView drawer) {
        int count = 0;
        for (int i = 1; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++)
            if (((DrawerTabItem) drawer.getAdapter().getItem(i)).getTitle().equals("Surveys"))
                count++;
        return count;
    }
}
