/*
 * Places VenueFragment in the common drawer layout under the venue title and icon.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.VenueFragment;
import pl.bramevex.pncwa2021.R;

/** The congress's venue and halls. */
public class VenueSherlockFragmentActivity extends CongressMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_content_activity);
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_venue), R.drawable.venue_toolbar_icon_merge);
        // Only on first creation, so a restored fragment is kept rather than replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, new VenueFragment()).commit();
        }
    }
}
