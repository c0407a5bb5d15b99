/*
 * Puts NewsFragment into the common drawer layout under the news title. As ActivityCallbacks, it
 * lets that fragment replace itself with other fragments.
 */
package pl.bramevex.myconf.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.NewsFragment;
import pl.bramevex.pncwa2021.R;

/** The congress's news. */
public class NewsSherlockFragmentActivity extends CongressMainActivity implements ActivityCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_content_activity);
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_news), R.drawable.news_toolbar_icon_merge);
        // Skipped when state is restored, since the fragment manager brings back the earlier
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, new NewsFragment()).commit();
        }
    }

    /** A tapped item's details take the list's place; back returns to the list. */
    @Override
    public void replaceFragment(int containerId, Fragment fragment, Integer transition, String backStackName) {
        // Uses the caller's containerId, and transition is not applied. The named back stack entry
        // lets back, or a pop by name, return to the list.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(backStackName).commit();
    }
}
