/*
 * Hosts InfoFragment in the shared drawer layout, titled with the current congress's description.
 * As ActivityCallbacks, it lets that fragment swap other fragments into the content area.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.InfoFragment;
import pl.bramevex.pncwa2021.R;

/** The congress's conferences with their descriptions. */
public class CongressDescriptionListView extends CongressMainActivity implements ActivityCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_content_activity);
        super.setupDrawer(getCongressParams().getCongress().getDescription(), R.drawable.info_toolbar_icon_merge);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another would place a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, new InfoFragment()).commit();
        }
    }

    @Override
    public void replaceFragment(int containerId, Fragment fragment, Integer transition, String backStackName) {
        // containerId and transition are not used: the fragment always goes into content_fragment.
        // The back stack entry lets back return to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).addToBackStack(backStackName).commit();
    }
}
