/*
 * Shows the sponsors list, with a detail pane on two-column layouts, inside the drawer shell of
 * CongressMainActivity. onCreate reuses fragments found by tag after recreation or adds new ones.
 * Fragments call replaceFragment through ActivityCallbacks to swap the content of either pane.
 * Each swap is recorded on the back stack under "Child", and onKeyDown checks that stack: when it
 * is empty, Back leaves for the agenda screen. The options menu opens the other screens of the
 * app.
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
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.EmptyStateFragment;
import pl.bramevex.myconf.fragments.SponsorsListFragment;
import pl.bramevex.pncwa2021.R;

public class SponsorsSherlockFragmentActivity extends CongressMainActivity implements
        ActivityCallbacks {

    /**
     * Kept across recreation under the tag "retained".
     */
    private SponsorsListFragment sponsorsListFragment;
    /**
     * Placeholder shown in the detail pane until a sponsor is picked; it exists only in the
     * two-column layout.
     */
    private EmptyStateFragment sponsorDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // creating content
        setContentView(R.layout.sponsors_fragment_view);

        super.setupDrawer(getString(R.string.main_app_tabs_view_button_partners),
                R.drawable.partners_toolbar_icon_merge);

        FragmentManager fm = getSupportFragmentManager();

        // Looking the fragment up by tag first stops a second list fragment being added when the
        // activity is recreated.
        sponsorsListFragment = (SponsorsListFragment) fm
                .findFragmentByTag("retained");
        if (sponsorsListFragment == null) {
            // The list gets the detail container id so it knows where sponsor details should
            // appear.
            sponsorsListFragment = SponsorsListFragment.newInstance(R.id.sponsors_detail_fragment);
            fm.beginTransaction()
                    .replace(R.id.sponsors_list_fragment, sponsorsListFragment,
                            "retained").commitAllowingStateLoss();
            // Runs the transaction now so the list fragment is attached before the rest of
            // onCreate.
            fm.executePendingTransactions();
        }
        getSupportFragmentManager().beginTransaction();

        // sponsor details fragment - only if two column
        FrameLayout detailsLayout = (FrameLayout) findViewById(R.id.sponsors_detail_fragment);
        // A null container means the single-column layout, so no detail placeholder is created.
        if (detailsLayout != null) {
            sponsorDetailFragment = (EmptyStateFragment) fm
                    .findFragmentByTag("retainedDatails");

            if (sponsorDetailFragment == null) {
                sponsorDetailFragment = EmptyStateFragment.newInstance(
                        getString(R.string.select_sponsor), R.drawable.one_finger_tap_gestureworks);
                // The retained instance keeps the placeholder across configuration changes, and
                // the tag lookup above finds it again.
                sponsorDetailFragment.setRetainInstance(true);
                fm.beginTransaction()
                        .replace(R.id.sponsors_detail_fragment, sponsorDetailFragment,
                                "retainedDatails").commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Marked as resumed from creation; onPause and onResume keep the inherited flag in step
        // afterwards.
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
            // the same congress instead. This screen then finishes, yet super.onKeyDown is still
            // called.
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
                // The flag is set and all notifications are cleared before going back to the
                // congress list.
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
                Intent i3 = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                i3.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(i3);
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
                // The licences screen is given the fields of R.string, from which the library
                // reads its text values.
                new LibsBuilder().withAboutIconShown(true).withAboutVersionShown(true)
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .withFields(R.string.class.getFields()).start(this);
                break;
            default:

                break;
        }

        // Returns true for every item, including ids that no case handles.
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
     * Places a fragment in a pane and records it on the back stack under "Child".
     */
    @Override
    public void replaceFragment(int rootContainer, Fragment instance, Integer transition,
                             String action) {
        Fragment fragment = instance;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        FrameLayout detailContainer = (FrameLayout) findViewById(R.id.sponsors_detail_fragment);
        boolean isDetailsFragment = false;

        // handling special cases when in two pane layout
        if (detailContainer == null) {
            // in single pane layout the list container hosts the fragment
            rootContainer = R.id.sponsors_list_fragment;

            isDetailsFragment = fragment instanceof EmptyStateFragment;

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
        // Every call adds an entry, so onKeyDown sees a non-empty stack until these entries are
        // popped.
        transaction.addToBackStack("Child");
        transaction.commitAllowingStateLoss();
        // Runs the pending pop and replace now, so the new fragment is in place when this method
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }

}
