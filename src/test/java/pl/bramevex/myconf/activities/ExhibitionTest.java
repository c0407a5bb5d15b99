/*
 * Drives the exhibition screens under Robolectric with a paused main looper, against a
 * CongressServer started in each test and a congress database that TestDatabases installs before
 * any screen opens. Most tests open the activity through open, which returns only once the MedCare
 * stand is listed. Stand details are shown by swapping a StandDescriptionFragment into the tab
 * content and then waiting for its loaded text. The tests cover ticking a stand as visited, the
 * vote with its confirmation and B2Match account dialogs, stand search, row recycling in the
 * exhibitions list, the venue map, going back while a load finishes, restoring a wide layout's
 * state on a narrow screen, and the pointer drawn on a stand's map.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.fragments.StandDescriptionFragment;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The exhibition: a stand ticked as visited, its details, and the one-star vote confirmed and sent to the stub. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExhibitionTest {

    /**
     * The Robolectric application context. The activities built here run in the same application,
     * so data installed through it is the data they read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the exhibition activity and fails the test unless waitFor reports the MedCare row, so
     * callers always start from a loaded stand list.
     */
    private ExhibitionSherlockFragmentActivity open() throws Exception {
        ExhibitionSherlockFragmentActivity exhibition = Screens.open(ExhibitionSherlockFragmentActivity.class);
        assertTrue(waitFor(() -> findText(exhibition, "MedCare") != null));
        return exhibition;
    }

    @Test
    public void marksAVisitedStandAndVotesForIt() throws Exception {
        // The server is kept because this test later reads the votes it recorded.
        CongressServer server = CongressServer.start();
        // The extra "voting", "1" pair is passed to the congress install; the other vote test adds
        // "b2match", "true" to it as well.
        TestDatabases.installCongress(context, "voting", "1");
        ExhibitionSherlockFragmentActivity exhibition = open();
        // The checkbox is looked up inside the MedCare label's parent row, because each stand row
        // has its own stand_add_button and a lookup from the activity would return the first one.
        CheckBox visited = (CheckBox) ((android.view.View) findText(exhibition, "MedCare").getParent()).findViewById(R.id.stand_add_button);
        visited.performClick();
        // Ticking the box stores the stand asynchronously, so the test waits until exactly one
        // stand id is stored under the id 101.
        assertTrue(waitFor(() -> AgendaRepository.getStandIdsForAgenda(101, context).length == 1));

        // The test then waits for the fragment's loaded text, not the transaction, because the
        // content arrives after the fragment is attached.
        exhibition.replaceFragment(android.R.id.tabcontent, StandDescriptionFragment.newInstance(1, 1), 0, "Child");
        assertTrue(waitFor(() -> findText(exhibition, "Daily at 12:00") != null));
        assertNotNull(findText(exhibition, "Jan Kowalski"));
        RatingBar vote = exhibition.findViewById(R.id.new_stand_description_vote);
        // The listener is called directly with fromUser true, as a touch would report it, instead
        // of driving touch events on the bar.
        vote.getOnRatingBarChangeListener().onRatingChanged(vote, 1, true);
        // A one-star vote must first ask for confirmation, so the next started activity has to be
        // QuestionDialog.
        Intent ask = shadowOf(exhibition).getNextStartedActivity();
        assertEquals(QuestionDialog.class.getName(), ask.getComponent().getClassName());
        // The dialog is built from that same intent, so it receives the extras the exhibition put
        // in it.
        QuestionDialog question = Robolectric.buildActivity(QuestionDialog.class, ask).setup().get();
        question.findViewById(R.id.question_download_button).performClick();
        assertTrue("the vote reaches the stub", waitFor(() -> !server.votes.isEmpty()));
        // Only the newest recorded vote is checked, and the failure message prints it in full.
        assertTrue(server.votes.get(server.votes.size() - 1), server.votes.get(server.votes.size() - 1).endsWith("101;1;1"));
        // After the upload the bar keeps its one star and becomes an indicator, so it no longer
        // takes input.
        assertTrue("shown as voted", waitFor(() -> vote.getRating() == 1 && vote.isIndicator()));
    }

    @Test
    public void aB2MatchCongressAsksForTheAccountBeforeAVote() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context, "voting", "1", "b2match", "true");
        ExhibitionSherlockFragmentActivity exhibition = open();
        exhibition.replaceFragment(android.R.id.tabcontent, StandDescriptionFragment.newInstance(1, 1), 0, "Child");
        assertTrue(waitFor(() -> findText(exhibition, "Daily at 12:00") != null));
        RatingBar vote = exhibition.findViewById(R.id.new_stand_description_vote);
        vote.getOnRatingBarChangeListener().onRatingChanged(vote, 1, true);
        Intent ask;
        // Started activities are taken from the queue in order until the account dialog turns up,
        // because other activities may be started before it. A null means the queue ran out
        // without it.
        do {
            ask = shadowOf(exhibition).getNextStartedActivity();
        } while (ask != null && !ask.getComponent().getClassName().equals(B2MatchAccountDialog.class.getName()));
        assertNotNull("the B2Match account is asked for", ask);
        // The account dialog learns which congress it is for from the cName extra.
        assertEquals("pncwa2021", ask.getStringExtra("cName"));
    }

    @Test
    public void searchesStandsAndShowsTheExhibitionsWithTheVenueMap() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        ExhibitionSherlockFragmentActivity exhibition = open();
        // The search form is a separate activity. Its result is checked on the exhibition activity
        // opened before it, which is why both are open.
        ExhibitionSearchCategories search = Screens.open(ExhibitionSearchCategories.class);
        assertEquals("Stand name", ((android.widget.EditText) search.findViewById(R.id.exhibition_search_edit_cat_stand_name)).getHint().toString());
        assertEquals("Search", ((android.widget.Button) search.findViewById(R.id.exhibition_search_cat_button)).getText().toString());
        ((android.widget.EditText) search.findViewById(R.id.exhibition_search_edit_cat_stand_name)).setText("Wound");
        search.findViewById(R.id.exhibition_search_cat_button).performClick();
        // The stand-name filter "Wound" must keep WoundTech and drop MedCare.
        assertTrue("only the matching stand is listed", waitFor(() -> findText(exhibition, "WoundTech") != null && findText(exhibition, "MedCare") == null));

        exhibition.getSupportActionBar().getTabAt(0).select();
        assertTrue(waitFor(() -> findText(exhibition, "CARE FAIR") != null));
        // The list is reached two parents above the CARE FAIR label, so this lookup depends on how
        // deeply the row layout is nested.
        android.widget.ListView exhibitions = (android.widget.ListView) findText(exhibition, "CARE FAIR").getParent().getParent();
        // The row is built once and then passed back as convertView. The image container must
        // still hold exactly one child after the second bind.
        android.view.View row = exhibitions.getAdapter().getView(0, null, exhibitions);
        exhibitions.getAdapter().getView(0, row, exhibitions);
        assertEquals("a recycled row shows its exhibition's one image once", 1, ((android.view.ViewGroup) row.findViewById(R.id.exhibition_linearlayout)).getChildCount());
        android.view.View mapButton = exhibition.findViewById(R.id.exhibition_venue_map_button);
        // The button's visibility is waited for rather than read at once, because it is shown only
        // after the venue data arrives.
        assertTrue("the venue has a map", waitFor(() -> mapButton.isShown()));
        mapButton.performClick();
        assertTrue("the venue map opens", waitFor(() -> findText(exhibition, "Hall A") != null));
    }

    @Test
    public void leavingAStandBeforeItLoadsIsSafe() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        ExhibitionSherlockFragmentActivity exhibition = open();
        exhibition.replaceFragment(android.R.id.tabcontent, StandDescriptionFragment.newInstance(1, 1), 0, "Child");
        // Runs the transaction now so the stand's load starts before the sleep.
        exhibition.getSupportFragmentManager().executePendingTransactions();
        // A real-time sleep rather than a looper idle: background threads make progress while
        // main-thread messages stay queued.
        Thread.sleep(500);
        // the stand's load has ended, and its result waits for the main thread while the user goes back
        exhibition.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Commits the back navigation before the queued result is delivered, so the result reaches
        // a fragment that has already left.
        exhibition.getSupportFragmentManager().executePendingTransactions();
        // The stand list showing again, with no crash from the late result, is what makes the test
        // pass.
        assertTrue(waitFor(() -> findText(exhibition, "MedCare") != null));
    }

    @Test
    public void theTabsStartAfreshFromTheWideLayoutsSavedState() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        // The qualifiers switch Robolectric's configuration, first to a 600dp-wide layout and
        // later to a 320dp one.
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h900dp");
        Intent intent = Screens.intent(ExhibitionSherlockFragmentActivity.class);
        android.os.Bundle saved = new android.os.Bundle();
        // This instance is used only to fill the saved bundle.
        Robolectric.buildActivity(ExhibitionSherlockFragmentActivity.class, intent).setup().saveInstanceState(saved);
        RuntimeEnvironment.setQualifiers("sw320dp-w320dp-h470dp");
        // The narrow activity restores the wide one's state, and its tabs must still show the
        // exhibitions list.
        ExhibitionSherlockFragmentActivity narrow = Robolectric.buildActivity(ExhibitionSherlockFragmentActivity.class, intent).setup(saved).get();
        assertTrue(waitFor(() -> findText(narrow, "CARE FAIR") != null));
    }

    @Test
    public void theMapPointsAtTheStandAndEmptyHeadingsStayHidden() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        ExhibitionSherlockFragmentActivity exhibition = open();
        exhibition.replaceFragment(android.R.id.tabcontent, StandDescriptionFragment.newInstance(2, 1), 0, "Child");
        exhibition.getSupportFragmentManager().executePendingTransactions();
        // laid out at once, as a device does before the stand's background load hands over its map (sized to the view's width)
        android.view.View screen = exhibition.getWindow().getDecorView();
        // Measures and lays out the whole window at its current size, so the map view has a width
        // before the image arrives.
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(screen.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(screen.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        screen.layout(screen.getLeft(), screen.getTop(), screen.getRight(), screen.getBottom());
        // Waits for both the stand's name and the map drawable, since both come from the
        // background load.
        assertTrue(waitFor(() -> findText(exhibition, "WoundTech") != null
                && exhibition.<android.widget.ImageView>findViewById(R.id.new_stand_description_map).getDrawable() != null));
        android.widget.ImageView map = exhibition.findViewById(R.id.new_stand_description_map);
        // A stand without people hides the persons label entirely.
        assertEquals("no people", android.view.View.GONE, exhibition.findViewById(R.id.new_stand_persons_label).getVisibility());
        // Empty additional information leaves the text empty instead of showing a placeholder.
        assertEquals("no additional information", "", exhibition.<android.widget.TextView>findViewById(R.id.new_stand_description_additional_info).getText().toString());
        // the circle 10,60 - 40,90 of the 200 x 120 map, scaled to the screen's width
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) map.getDrawable()).getBitmap();
        // The scale converts coordinates on the 200-pixel-wide map to the shown bitmap. For
        // example, on a 400-pixel-wide bitmap the scale is 2, so the centre 25,75 is read at
        // 50,150.
        float scale = shown.getWidth() / 200f;
        // 25,75 is the circle's centre: (10+40)/2 and (60+90)/2.
        assertTrue("the pointer's tip on the stand's centre", isPointer(shown.getPixel((int) (25 * scale), (int) (75 * scale))));

        map.performClick();
        Intent full = shadowOf(exhibition).getNextStartedActivity();
        // The map activity is built from the intent the map tap started, so it gets the same
        // region extras.
        MapRegionActivity region = Robolectric.buildActivity(MapRegionActivity.class, full).setup().get();
        // The full photo is taken as the first child of the content frame.
        android.widget.ImageView photo = (android.widget.ImageView) ((android.view.ViewGroup) region.findViewById(android.R.id.content)).getChildAt(0);
        android.graphics.Bitmap marked = ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap();
        // This bitmap is not scaled, so the centre is read at 25,75 directly.
        assertTrue(isPointer(marked.getPixel(25, 75)));
        // 20,75 lies inside the stand's circle but 5 px from its centre, so it must not be pointer
        // coloured: the mark is a small tip, not a fill of the area.
        assertTrue("only the tip", !isPointer(marked.getPixel(20, 75)));
    }

    /**
     * Uses a colour range rather than one exact value, so pixels that scaling has shifted slightly
     * still count; blue is not checked.
     */
    private static boolean isPointer(int color) {
        return android.graphics.Color.red(color) > 180 && android.graphics.Color.green(color) < 90;
    }
}
