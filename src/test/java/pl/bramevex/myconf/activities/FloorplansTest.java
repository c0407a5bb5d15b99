/*
 * Exercises the floor plan gallery, hit testing on stand areas, and a B2Match meeting opened from
 * the agenda, under Robolectric with a paused looper. The gallery test restores the activity from
 * state saved after it loaded. It then walks from the venue fragment to the FloorplansFragment's
 * PhotoView, maps an image point to screen coordinates to tap a stand, and flips the markers
 * switch in the options menu. The hit test builds StandMap objects from area strings directly,
 * with no screen. The meeting test sets the device time zone through the DeviceZone rule, so the
 * listed time and the detail time must agree under that zone.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.fragments.FloorplansFragment;
import pl.bramevex.myconf.fragments.dialogs.StandDetailsFragment;
import stub.CongressServer;

/** The floor plans: the venue's maps with their names, and a tapped stand's details; and a B2B meeting's details. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FloorplansTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The rule lets a test set the device time zone. The meeting test sets "GMT+05:00" through it.
     */
    @org.junit.Rule
    public final pl.bramevex.myconf.Screens.DeviceZone zone = new pl.bramevex.myconf.Screens.DeviceZone();

    @Test
    public void showsTheMapsAndTheStandAtATappedPoint() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        android.content.Intent intent = Screens.intent(FloorplansGalleryBrowserActivity.class);
        // A controller is kept instead of the activity so the first instance can be paused, saved
        // and stopped.
        org.robolectric.android.controller.ActivityController<FloorplansGalleryBrowserActivity> first = org.robolectric.Robolectric.buildActivity(FloorplansGalleryBrowserActivity.class, intent).setup();
        assertTrue(waitFor(() -> findText(first.get(), "Hall A") != null));
        android.os.Bundle saved = new android.os.Bundle();
        // Pauses before saving and stops after, following the lifecycle order in which the system
        // saves state.
        first.pause().saveInstanceState(saved).stop();
        // as after the process was stopped: the maps come back from the saved state
        FloorplansGalleryBrowserActivity maps = org.robolectric.Robolectric.buildActivity(FloorplansGalleryBrowserActivity.class, intent).setup(saved).get();
        assertTrue(waitFor(() -> findText(maps, "Hall A") != null));

        // The activity's first fragment holds the plans as a child fragment, so two fragment
        // managers are walked.
        Fragment venue = maps.getSupportFragmentManager().getFragments().get(0);
        FloorplansFragment plans = (FloorplansFragment) venue.getChildFragmentManager().getFragments().get(0);
        // The PhotoView is searched for only after the restored fragment has built its view tree.
        assertTrue(waitFor(() -> findPhoto(plans.getView()) != null));
        com.github.chrisbanes.photoview.PhotoView photo = findPhoto(plans.getView());
        // the stub's map (200 x 120 px), loaded by Picasso; stand A1 covers 60,10 - 100,50 of it
        assertTrue("the map loads", waitFor(() -> photo.getDrawable() != null));
        // An intrinsic width of 200 confirms that the drawable is the stub's map itself.
        assertEquals(200, photo.getDrawable().getIntrinsicWidth());
        // 80,30 is the centre of stand A1's box 60,10 - 100,50: (60+100)/2 and (10+50)/2.
        float[] point = {80, 30};
        // mapPoints converts the image point to view coordinates through the PhotoView's current
        // zoom and offset, so the tap lands on the stand however the image was fitted.
        photo.getImageMatrix().mapPoints(point);
        long now = android.os.SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point form a single tap.
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, point[0], point[1], 0));
        assertTrue("the tapped stand's details open", waitFor(() -> plans.getParentFragmentManager().findFragmentByTag("FloorplansStands") != null));
        StandDetailsFragment details = (StandDetailsFragment) plans.getParentFragmentManager().findFragmentByTag("FloorplansStands");
        // The details fragment receives the hit stands as a string list argument, and exactly this
        // one entry is expected.
        assertEquals("[1,A1;MedCare]", details.getArguments().getStringArrayList("stands").toString());

        android.view.MenuItem markers = shadowOf(maps).getOptionsMenu().findItem(pl.bramevex.pncwa2021.R.id.maps_menu_switch);
        androidx.appcompat.widget.SwitchCompat markersSwitch = markers.getActionView().findViewById(pl.bramevex.pncwa2021.R.id.switchForActionBar);
        // The switch is flipped from whatever value is stored and later set back, so the test
        // works from either starting value.
        boolean before = pl.bramevex.myconf.settings.prefs.AccountUtils.getMarkersEnabled(context);
        markersSwitch.setChecked(!before);
        // Checking the switch stores the setting at once; no waiting is needed.
        assertEquals("the stand markers switch is kept", !before, pl.bramevex.myconf.settings.prefs.AccountUtils.getMarkersEnabled(context));
        assertNotNull("the map stays shown with the markers switched", photo.getDrawable());
        markersSwitch.setChecked(before);
        assertNotNull("the map stays shown with the markers switched back", photo.getDrawable());
    }

    @Test
    public void aTapHitsCircleAndRectangleAreasOnlyInside() {
        // The circle fills the box 10,60 - 40,90, with centre 25,75 and radius 15.
        pl.bramevex.myconf.exhibition.model.map.StandMap circle = new pl.bramevex.myconf.exhibition.model.map.StandMap("circle;10,60,40,90");
        assertTrue(circle.contains(new android.graphics.Point(25, 75)));
        // 11,61 lies about 19.8 from the centre, beyond the radius of 15, even though it is inside
        // the box.
        assertTrue("the box's corner is outside the circle", !circle.contains(new android.graphics.Point(11, 61)));
        // A stand may list several areas separated by ';'; here a second box, 0,0,5,5, follows the
        // first.
        pl.bramevex.myconf.exhibition.model.map.StandMap rect = new pl.bramevex.myconf.exhibition.model.map.StandMap("rect;60,10,100,50;0,0,5,5");
        // 99,11 lies just inside the 60,10 - 100,50 box.
        assertTrue(rect.contains(new android.graphics.Point(99, 11)));
        assertTrue("each area of a stand counts", rect.contains(new android.graphics.Point(2, 2)));
        // x 101 is past the box's right edge at 100.
        assertTrue(!rect.contains(new android.graphics.Point(101, 30)));
        // A rectangle's position is its centre: (60+100)/2 = 80 and (10+50)/2 = 30.
        assertEquals(new android.graphics.Point(80, 30), rect.getRectangles().get(0).getPosition());
    }

    @Test
    public void opensAB2MatchMeetingFromMyAgenda() throws Exception {
        zone.set("GMT+05:00");
        CongressServer.start();
        TestDatabases.installCongress(context, "b2match", "true");
        // Stores a B2Match account under the congress name, so the agenda has an account whose
        // meetings it can sync.
        pl.bramevex.myconf.settings.prefs.AccountUtils.saveB2MatchAccount(context, "pncwa2021", "alice");
        AgendaSherlockFragmentActivity agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        assertTrue("the account's meetings are synced", waitFor(() -> pl.bramevex.myconf.settings.prefs.AccountUtils.getMeetings(context, "pncwa2021") != null));
        agenda.getSupportActionBar().getTabAt(1).select();
        assertTrue(waitFor(() -> findText(agenda, "Meeting with Tom Lee") != null));
        android.widget.ListView list = agenda.findViewById(pl.bramevex.pncwa2021.R.id.agenda_list);
        android.view.View row = (android.view.View) findText(agenda, "Meeting with Tom Lee");
        // The click goes through the list with the row's own position, as a user's tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(waitFor(() -> findText(agenda, "MedCare") != null));
        assertNotNull(findText(agenda, "table 12"));
        assertNotNull(findText(agenda, "Partnering"));
        // Takes the five characters from index 11 of the row's text, the time the row lists. The
        // details must show that time followed by " -", so both views must convert the time with
        // the same zone.
        String listed = ((android.widget.TextView) row).getText().toString().substring(11, 16);
        assertNotNull("the details show the time My agenda lists, in the device's zone", findText(agenda, listed + " -"));
    }

    /**
     * Depth-first search that returns the first PhotoView in child order, or null when the tree
     * holds none.
     */
    private static com.github.chrisbanes.photoview.PhotoView findPhoto(android.view.View view) {
        if (view instanceof com.github.chrisbanes.photoview.PhotoView)
            return (com.github.chrisbanes.photoview.PhotoView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.github.chrisbanes.photoview.PhotoView found = findPhoto(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
