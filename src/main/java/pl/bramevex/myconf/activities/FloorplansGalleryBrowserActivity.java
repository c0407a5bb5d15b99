/*
 * Shows VenueMapFragment, created with newInstance(false), inside the common drawer layout with
 * the floor plans title and icon.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.VenueMapFragment;
import pl.bramevex.pncwa2021.R;

/** The floor plans of the congress's venue. */
public class FloorplansGalleryBrowserActivity extends CongressMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_content_activity);
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_floorplans), R.drawable.ic_floorplans);
        // Skipped on recreation so the restored fragment is not replaced by a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, VenueMapFragment.newInstance(false)).commit();
        }
    }
}
