/*
 * Tests the streams screen. It waits for the grouped list to show stream titles and presenters,
 * then sends the search broadcast with a title or a presenter name and presses show all. Next it
 * opens a stream's session, then recreates the activity and goes back. rows flattens the texts of
 * every child row into one string for contains checks. refreshed runs an action and waits until
 * the list has a new adapter and has been laid out, so each check reads the refreshed rows.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.fragments.SessionEventsFragment;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The live streams: listed by day, searched through the search form's broadcast, and opened in the detail pane. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StreamsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsSearchesAndOpensStreams() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        // A controller is kept so the activity can be recreated later.
        org.robolectric.android.controller.ActivityController<StreamsSherlockFragmentActivity> screen = org.robolectric.Robolectric.buildActivity(StreamsSherlockFragmentActivity.class,
                Screens.intent(StreamsSherlockFragmentActivity.class)).setup();
        StreamsSherlockFragmentActivity streams = screen.get();
        ExpandableListView list = streams.findViewById(R.id.streamslist);
        assertTrue(waitFor(() -> rows(list).contains("Opening plenary") && rows(list).contains("Nursing in 2030")));
        assertTrue("presenters are shown", rows(list).contains("Anna Nowak"));

        // A name that matches nothing must still install a new, empty adapter, or the wait would
        // not end.
        assertTrue(refreshed(list, () -> context.sendBroadcast(new Intent("agendaitem_search_streams").putExtra("agendaitemname", "no such talk"))));
        assertEquals("an empty result is an empty list", 0, list.getExpandableListAdapter().getGroupCount());
        // The presentername extra searches by presenter instead of by title.
        assertTrue(refreshed(list, () -> context.sendBroadcast(new Intent("agendaitem_search_streams").putExtra("presentername", "Kowalski"))));
        assertTrue(rows(list).contains("Nursing in 2030") && !rows(list).contains("Opening plenary"));

        assertTrue(refreshed(list, () -> streams.findViewById(R.id.agendaitem_streams_show_all_button).performClick()));
        assertTrue(rows(list).contains("Opening plenary"));
        // Gets the flat position of group 0's first child, then subtracts the first visible
        // position to get the index of its view among the list's children.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        assertTrue("the stream's session opens (on a phone in the list's place)", waitFor(() ->
                streams.getSupportFragmentManager().findFragmentById(R.id.streams_simplelist_fragment) instanceof SessionEventsFragment));

        // Recreation rebuilds the fragments from saved state. Popping the session must then bring
        // back a list that loads by itself.
        screen.recreate();
        screen.get().getSupportFragmentManager().popBackStackImmediate();
        ExpandableListView again = screen.get().findViewById(R.id.streamslist);
        assertTrue("back from the session after recreation, the list loads again", waitFor(() -> rows(again).contains("Opening plenary")));
    }

    /** Starts a search (or shows all) and waits for what a user then sees: the refreshed list, which the refresh sets again, shown and laid out. */
    private static boolean refreshed(ExpandableListView list, Runnable action) throws InterruptedException {
        // The adapters are compared by identity, so a refresh that kept the same adapter does not
        // count.
        Object shownBefore = list.getAdapter();
        action.run();
        return waitFor(() -> list.getAdapter() != shownBefore && list.isShown() && !list.isLayoutRequested());
    }

    /** The texts of every stream row of the list. */
    private static String rows(ExpandableListView list) {
        StringBuilder text = new StringBuilder();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Child views are built fresh from the adapter without a convertView, so rows off screen
        // are included. The last-child flag is true only for each group's final child.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                collect(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), text);
        return text.toString();
    }

    /**
     * Appends each TextView's text followed by '|' so neighbouring texts do not run together,
     * walking nested groups depth-first.
     */
    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof android.widget.TextView)
            text.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
    }
}
