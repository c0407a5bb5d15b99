/*
 * Robolectric tests of the congress browser against the stub congress server, which @Before starts
 * for every test. They build CongressManager, CongressesSearch, CongressesSeeAll, the question
 * dialogs and the splash and keyword screens. Robolectric's shadows then show which activities
 * each action starts, in which order and with which extras. The b2match test installs a stored
 * congress and saves meeting times before it builds the manager. The dedicated-build test swaps
 * the application class through @Config.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.Map;

import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.CongressListFragment;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The congress browser against the stub: the three cards, and opening a congress from its card. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CongressBrowserTest {

    /**
     * Runs before each test, so every screen here finds the stub serving its congress list.
     */
    @Before
    public void startStub() throws Exception {
        CongressServer.start();
    }

    @Test
    public void listsTheCardsAndOpensATappedCongress() throws Exception {
        CongressManager manager = Robolectric.buildActivity(CongressManager.class).setup().get();
        // The lists load asynchronously, so all three congress names must appear before any card
        // is inspected.
        assertTrue(waitFor(() -> findText(manager, "pncwa2021") != null && findText(manager, "medtech2027") != null
                && findText(manager, "cardio2026") != null));
        View upcoming = manager.findViewById(R.id.middle_card_view);
        // The middle card must contain medtech2027 and must not contain pncwa2021.
        assertTrue("Upcoming: what begins tomorrow or later", findText(upcoming, "medtech2027") != null && findText(upcoming, "pncwa2021") == null);

        // The clickable row sits two levels above the text view that shows the congress name.
        View row = (View) findText(manager, "pncwa2021").getParent().getParent();
        row.performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity calls
        // below still read the intents in start order.
        assertTrue("the congress downloads and its agenda opens",
                waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null));
        // The consent dialog is started before the agenda, so swapping these two reads would fail
        // both class assertions.
        Intent consent = shadowOf(manager).getNextStartedActivity();
        assertEquals("its statistics consent is asked once", StatsQuestionDialog.class.getName(), consent.getComponent().getClassName());
        Intent agenda = shadowOf(manager).getNextStartedActivity();
        assertEquals(AgendaSherlockFragmentActivity.class.getName(), agenda.getComponent().getClassName());
        // The agenda must receive congress id 101 in CURRENT_CONGRESS_EXTRA, and the -1 default
        // makes a missing extra fail.
        assertEquals(101, agenda.getIntExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, -1));
        // Opening a congress also finishes the manager.
        assertTrue(manager.isFinishing());
    }

    @Test
    public void searchesByNameAndSeesAllOfTheChosenFilter() throws Exception {
        // The controller is kept so that the same activity can be recreated further down.
        org.robolectric.android.controller.ActivityController<CongressesSearch> searchScreen = Robolectric.buildActivity(CongressesSearch.class).setup();
        CongressesSearch search = searchScreen.get();
        EditText edit = search.findViewById(R.id.congresses_search_edit);
        edit.setText("cardio");
        assertTrue(waitFor(() -> findText(search, "cardio2026") != null));
        assertEquals(null, findText(search, "pncwa2021"));
        // A query of only spaces counts as empty and must hide the search fragment instead of
        // showing all results.
        edit.setText("  ");
        assertTrue("an empty query hides the results", waitFor(() -> search.findViewById(R.id.search_fragment).getVisibility() == View.INVISIBLE));
        // recreate destroys the activity and rebuilds it from saved state, and the later queries
        // act on the rebuilt instance.
        searchScreen.recreate();
        CongressesSearch recreated = searchScreen.get();
        recreated.<EditText>findViewById(R.id.congresses_search_edit).setText("pncwa");
        assertTrue("a search after recreation loads its own results", waitFor(() -> findText(recreated, "pncwa2021") != null));
        // A second search screen gets a query and is then paused, saved and stopped. One second of
        // main-looper time passes before it is destroyed, so pending search work runs against a
        // stopped screen. This step has no assertion and only must not throw.
        org.robolectric.android.controller.ActivityController<CongressesSearch> left = Robolectric.buildActivity(CongressesSearch.class).setup();
        left.get().<EditText>findViewById(R.id.congresses_search_edit).setText("cardio");
        left.pause().saveInstanceState(new android.os.Bundle()).stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        left.destroy();

        CongressManager manager = Robolectric.buildActivity(CongressManager.class).setup().get();
        // A fresh manager is built, and its Offline filter is clicked before See all is clicked in
        // the bottom card.
        assertTrue(waitFor(() -> findText(manager, "Offline") != null));
        findText(manager, "Offline").performClick();
        View bottomCard = manager.findViewById(R.id.bottom_card_view);
        findText(bottomCard, "See all").performClick();
        // See all starts CongressesSeeAll. That intent is passed to a newly built activity, so
        // whatever filter it carries reaches that screen.
        Intent seeAll = shadowOf(manager).getNextStartedActivity();
        assertEquals(CongressesSeeAll.class.getName(), seeAll.getComponent().getClassName());
        CongressesSeeAll all = Robolectric.buildActivity(CongressesSeeAll.class, seeAll).setup().get();
        // The Offline label must be both shown and activated in the See all screen.
        assertTrue("the chosen filter is the one shown", waitFor(() -> findText(all, "Offline") != null && findText(all, "Offline").isActivated()));
    }

    @Test
    public void aCongressNeedingANewerAppAsksForTheUpdate() throws Exception {
        // Tapping cardio2026 starts NewAppVerQuestionDialog as the next activity instead of
        // opening the congress.
        CongressManager manager = Robolectric.buildActivity(CongressManager.class).setup().get();
        assertTrue(waitFor(() -> findText(manager, "cardio2026") != null));
        ((View) findText(manager, "cardio2026").getParent().getParent()).performClick();
        assertTrue(waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null));
        assertEquals(NewAppVerQuestionDialog.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingAB2MatchCongressWithMeetingsAsksFirst() throws Exception {
        // The congress is installed with the b2match setting set to true, and meeting times are
        // saved under pncwa2021 so that it has meetings.
        Congress congress = TestDatabases.installCongress(RuntimeEnvironment.getApplication(), "b2match", "true");
        Map<String, Long> meetings = new HashMap<>();
        meetings.put("m1", System.currentTimeMillis());
        AccountUtils.saveMeetingTimes(RuntimeEnvironment.getApplication(), "pncwa2021", meetings);
        CongressManager manager = Robolectric.buildActivity(CongressManager.class).setup().get();
        // The bottom list fragment is looked up by the manager's tag, and onCongressOpened is
        // called on it directly instead of through a row tap.
        CongressListFragment list = (CongressListFragment) manager.getSupportFragmentManager().findFragmentByTag("BOTTOM_FRAGMENT_TAG_task_fragment");
        list.onCongressOpened(congress, manager);
        // The dialog is started through the application, so the intent is read from the
        // application's shadow rather than the manager's.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DelB2MatchQuestionDialog.class.getName(), ask.getComponent().getClassName());
        assertEquals("pncwa2021", ask.getStringExtra("cName"));
        // The congress ends up removed without any answer being given to the dialog.
        assertTrue("the congress is removed", waitFor(() -> !AccountUtils.isStored(RuntimeEnvironment.getApplication(), congress)));
    }

    @Test
    @org.robolectric.annotation.Config(application = pl.bramevex.myconf.DedicatedBuild.class)
    public void aDedicatedBuildAsksForTheKeywordFromTheFirstStartAndCancelCloses() throws Exception {
        // Under DedicatedBuild, the splash's first started activity is GetKeywordActivity.
        SplashScreenView splash = Robolectric.buildActivity(SplashScreenView.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GetKeywordActivity.class.getName(), intent.getComponent().getClassName());
        GetKeywordActivity gate = Robolectric.buildActivity(GetKeywordActivity.class, intent).setup().get();
        // An empty keyword and a wrong one must both be refused. The error view is cleared before
        // each try so that each round proves its own error text, and the gate must stay open both
        // times.
        for (String keyword : new String[]{"", "letmein"}) {
            ((TextView) gate.findViewById(R.id.keyword_error)).setText("");
            ((EditText) gate.findViewById(R.id.keyword_edit)).setText(keyword);
            gate.findViewById(R.id.keyword_ok_button).performClick();
            assertTrue("'" + keyword + "' is refused", waitFor(() -> ((TextView) gate.findViewById(R.id.keyword_error)).length() > 0));
            assertTrue(!gate.isFinishing());
        }
        gate.findViewById(R.id.keyword_cancel_button).performClick();
        // Cancel sets RESULT_CANCELED and finishes the gate. The test then hands that result to
        // the splash itself with receiveResult.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
        assertTrue(gate.isFinishing());
        shadowOf(splash).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue("the splash closes", splash.isFinishing());
    }
}
