/*
 * Shows the list of live streams, with a detail pane on two-column layouts, inside the drawer
 * shell of CongressMainActivity. onCreate reuses fragments found by tag after recreation or adds
 * new ones. Fragments call replaceFragment through ActivityCallbacks to show content in the
 * container they name. Every swap is added to the back stack under "Child", and onKeyDown checks
 * that stack: when it is empty, Back leaves for the agenda screen. The options menu opens the
 * other screens of the app.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.AgendaStreamsFragment;
import pl.bramevex.myconf.fragments.EmptyStateFragment;
import pl.bramevex.pncwa2021.R;

public class StreamsSherlockFragmentActivity extends CongressMainActivity implements
        ActivityCallbacks {

    /**
     * Kept across recreation under the tag "retained".
     */
    private AgendaStreamsFragment streamsListFragment;
    /**
     * Placeholder in the detail pane, created only when the layout has one.
     */
    private EmptyStateFragment streamDetailFragment;
    private int menuResource = R.menu.main_app_menu_with_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streams_fragment_view);

        super.setupDrawer(getString(R.string.main_app_tabs_view_button_streams),
                R.drawable.livestreams_toolbar_icon_merge);
        FragmentManager fm = getSupportFragmentManager();

        // Looking the fragment up by tag first stops a duplicate list being added after
        // recreation.
        streamsListFragment = (AgendaStreamsFragment) fm.findFragmentByTag("retained");

        if (streamsListFragment == null) {
            // Unlike the sponsors screen, the list is created without being told the detail
            // container id.
            streamsListFragment = new AgendaStreamsFragment();
            fm.beginTransaction()
                    .replace(R.id.streams_simplelist_fragment, streamsListFragment,
                            "retained").commitAllowingStateLoss();
            // Attaches the list now, before the detail pane is checked.
            fm.executePendingTransactions();
        }
        getSupportFragmentManager().beginTransaction();

        // agenda details fragment - only if two column
        FrameLayout detailsLayout = (FrameLayout) findViewById(R.id.agenda_details_fragment);
        // The stream detail pane uses the agenda details container id; null means the
        // single-column layout.
        if (detailsLayout != null) {
            streamDetailFragment = (EmptyStateFragment) fm
                    .findFragmentByTag("retainedDatails");

            if (streamDetailFragment == null) {
                streamDetailFragment = EmptyStateFragment.newInstance(
                        getString(R.string.search_activity_default_fragment),
                        R.drawable.one_finger_tap_gestureworks);
                // Retaining the placeholder lets the tag lookup find it again after a
                // configuration change.
                streamDetailFragment.setRetainInstance(true);
                fm.beginTransaction()
                        .replace(R.id.agenda_details_fragment, streamDetailFragment,
                                "retainedDatails").commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        isResumed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Custom-app congresses get their own menu; all others get the main app menu.
        if (!this.getCongressParams().isCustomApp())
            inflater.inflate(R.menu.main_app_menu, menu);
        else
            inflater.inflate(R.menu.custom_app_menu, menu);
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back closes the drawer menu first if it is open
            if (drawerLayout != null && drawerMenu != null & drawerLayout.isDrawerOpen(drawerMenu)) {
                drawerLayout.closeDrawer(drawerMenu);
                return true;
            }

            // An empty back stack means no fragment to step back to, so Back opens the agenda of
            // the same congress and finishes this screen. super.onKeyDown is still called.
            if (getSupportFragmentManager()
                    .getBackStackEntryCount() == 0) {
                Intent i = new Intent(getApplicationContext(), AgendaSherlockFragmentActivity.class);
                i.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menuCongresses:
                startActivity(new Intent(getApplicationContext(), CongressManager.class));
                // The flag is set and notifications are cleared before going back to the congress
                // list.
                returningToCongresses = true;
                notificationManager.cancelAll();
                finish();
                break;
            case R.id.menuAbout:
                startActivity(new Intent(getApplicationContext(), AboutView.class));
                break;
            case R.id.menuCheckUpdate:
                Toast.makeText(getApplicationContext(),
                        getString(R.string.update_checking_updates), Toast.LENGTH_SHORT).show();
                performUpdate();
                break;
            case R.id.menuSettings:
                Intent i = new Intent(getApplicationContext(), Preferences.class);
                i.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(i);
                break;
            case R.id.menuCongressInfo:
                Intent i2 = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                i2.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(i2);
                break;
            case R.id.menuRateApp:
                // When no app can open the store link, the error is only logged.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.google_play_store_c4me_url))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
                break;
            case R.id.menuLicences:
                // The licences screen reads its text values from the fields of R.string.
                new LibsBuilder().withAboutIconShown(true).withAboutVersionShown(true)
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .withFields(R.string.class.getFields()).start(this);
                break;
            default:

                break;
        }

        // Returns true for every item, including ids with no case.
        return true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }

    /**
     * Places a fragment in the container the caller names, or in the list container when that one
     * is absent, and records the swap under "Child".
     */
    @Override
    public void replaceFragment(int rootContainer, Fragment instance, Integer transition,
                             String action) {
        Fragment fragment = instance;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        boolean isDetailsFragment = false;

        // Looks up the container the caller passed, not a fixed detail id, so any container
        // missing from the current layout counts as single-column.
        FrameLayout detailContainer = (FrameLayout) findViewById(rootContainer);

        // handling special cases when in two pane layout
        if (detailContainer == null) {
            // in single pane layout the list container hosts the fragment
            rootContainer = R.id.streams_simplelist_fragment;

            isDetailsFragment = fragment instanceof EmptyStateFragment
                    || fragment instanceof BaseFragment;

        } else {
            // if we are in multiple pane layout it is necessary to track the
            // currently displayed content
            if (action == null) {
                getSupportFragmentManager().popBackStack("Child", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        }

        transaction.replace(rootContainer, fragment);

        if (transition != null) {
            transaction.setTransition(transition);
        }
        // Every call adds an entry, keeping the stack non-empty for onKeyDown until the entries
        // are popped.
        transaction.addToBackStack("Child");
        transaction.commitAllowingStateLoss();
        // Runs the pending pop and replace at once, so the fragment is shown when this method
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
