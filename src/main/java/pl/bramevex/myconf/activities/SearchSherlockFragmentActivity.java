/*
 * Hosts the search screen: a list fragment in one container and, when the layout provides a second
 * container, a detail pane that starts with an empty-state placeholder. On creation it reuses
 * fragments found by tag, or else builds the list (already searching when a "textToSearch" extra
 * is present) and the placeholder, committing each at once. Detail content, such as the chat
 * opened through openChat, goes through replaceFragment, which falls back to the list container on
 * single-pane layouts and pushes every change on the back stack as "Child". Back closes the drawer
 * or, with an empty back stack, returns to the agenda; most menu items open other screens.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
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

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.AgendaFragmentFactory;
import pl.bramevex.myconf.fragments.EmptyStateFragment;
import pl.bramevex.myconf.fragments.SearchListFragment;
import pl.bramevex.myconf.fragments.dialogs.NicknameDialog;
import pl.bramevex.pncwa2021.R;

public class SearchSherlockFragmentActivity extends CongressMainActivity
        implements ActivityCallbacks, NicknameDialog.ChatCallback {
    /**
     * Looked up by the "retained" tag in onCreate, so after recreation the fragment the manager
     * already holds is reused instead of a second one being added.
     */
    private SearchListFragment searchListFragment;
    /**
     * Placeholder for the detail pane; assigned only when the layout has the detail container,
     * otherwise it stays null.
     */
    private EmptyStateFragment detailFragment;
    private int menuResId = R.menu.main_app_menu_with_search;

    /**
     * Shows an agenda fragment for htId, built with the account id of the current channel and this
     * congress's id, in the detail pane. Transition 0 means no animation. The name "Child" is
     * non-null, so replaceFragment pops nothing first and each opened chat stacks on the back
     * stack.
     */
    @Override
    public void openChat(String htId, int typeId, String hexColor, int duration) {
        replaceFragment(R.id.search_detail_fragment,
                AgendaFragmentFactory.newInstance(htId, AccountUtils.getAccountId(AccountUtils.getCurrentChannel(getApplicationContext())), getCongressParams().getCongressId(), hexColor, duration),
                0, "Child");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_fragment_view);
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_search), R.drawable.search_toolbar_icon_merge);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // A non-null result means the system recreated the activity and has already restored the
        // list fragment.
        this.searchListFragment = (SearchListFragment) fragmentManager.findFragmentByTag("retained");
        if (this.searchListFragment == null) {

            // A "textToSearch" that holds null opens the plain search list.
            if (getIntent() != null && getIntent().getStringExtra("textToSearch") != null) {
                String query = getIntent().getStringExtra("textToSearch");
                if (query != null) {
                    // With a query the list opens already searching for it; both variants receive
                    // the detail container id.
                    searchListFragment = SearchListFragment.newSearchInstance(R.id.search_detail_fragment, query);
                }
            } else {
                searchListFragment = SearchListFragment.newInstance(R.id.search_detail_fragment);
            }
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            // executePendingTransactions applies it at once, so the fragment is attached before
            // the rest of onCreate runs.
            fragmentManager.beginTransaction().replace(R.id.search_list_fragment, searchListFragment, "retained").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

        }
        this.getSupportFragmentManager().beginTransaction();

        // The detail container only exists in the two-pane layout
        if (this.findViewById(R.id.search_detail_fragment) != null) {
            // Reuses the placeholder kept under "retainedDatails"; setRetainInstance(true) below
            // keeps that instance across configuration changes, so it is found here instead of
            // being rebuilt.
            this.detailFragment = (EmptyStateFragment) fragmentManager.findFragmentByTag("retainedDatails");
            if (this.detailFragment == null) {
                this.detailFragment = EmptyStateFragment.newInstance(this.getString(R.string.search_activity_default_fragment),
                        R.drawable.one_finger_tap_gestureworks);
                this.detailFragment.setRetainInstance(true);
                fragmentManager.beginTransaction().replace(R.id.search_detail_fragment, detailFragment, "retainedDatails").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }

        // Stored for the Congresses menu item, which cancels all notifications before leaving.
        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Set here as well as in onResume, so the flag is already true between creation and the
        // first resume.
        isResumed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Custom congress apps get their own menu and others the standard one; returning true lets
        // the menu be shown.
        if (!getCongressParams().isCustomApp())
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
        // Back first closes an open drawer and consumes the key. Otherwise, with no fragment
        // back-stack entries, it starts the agenda for this congress without animation and
        // finishes this screen, then still falls through to super.onKeyDown. With entries present,
        // the default handling takes over.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The non-short-circuit & means isDrawerOpen runs even when drawerMenu is null, so it
                // must accept null.
                if (this.drawerLayout != null && (this.drawerMenu != null
                        & this.drawerLayout.isDrawerOpen(this.drawerMenu))) {
                    this.drawerLayout.closeDrawer(this.drawerMenu);
                    return true;
                } else if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    Intent agenda = new Intent(getApplicationContext(),
                            AgendaSherlockFragmentActivity.class);
                    agenda.putExtra(CURRENT_CONGRESS_EXTRA,
                            getCongressParams().getCongressId());
                    agenda.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(agenda);
                    finish();
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first; this method then reports every item as handled,
        // including ids not listed below.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menuAbout:
                startActivity(new Intent(getApplicationContext(), AboutView.class));
                break;
            case R.id.menuCheckUpdate:
                Toast.makeText(getApplicationContext(),
                        getString(R.string.update_checking_updates), Toast.LENGTH_SHORT).show();
                performUpdate();
                break;

            case R.id.menuCongresses:
                Intent manager = new Intent(getApplicationContext(), CongressManager.class);
                startActivity(manager);
                // Sets the inherited returningToCongresses flag and clears every notification,
                // then finishes this screen after starting the congress manager.
                returningToCongresses = true;
                notificationManager.cancelAll();
                finish();

                break;

            case R.id.menuSettings:
                Intent settings = new Intent(getApplicationContext(), Preferences.class);
                settings.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(settings);
                break;
            // Opens the library licence screen with icon and version shown, handing the builder
            // the reflected fields of R.string.
            case R.id.menuLicences: {
                (new LibsBuilder())
                        .withAboutIconShown(true)
                        .withAboutVersionShown(true)
                        .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                        .withFields(R.string.class.getFields())
                        .start(this);
                break;
            }
            case R.id.menuCongressInfo:
                Intent congressInfo = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                congressInfo.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(congressInfo);
                break;
            case R.id.menuRateApp:
                // If no installed app can open the store link, the error is only logged and the
                // screen stays as it is.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.google_play_store_c4me_url))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // isResumed tracks whether this screen is in the foreground: it is cleared before pausing
        // and set before resuming.
        isResumed = false;
        super.onPause();
    }


    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }


    /**
     * Replaces the content of targetViewID and always pushes the change on the back stack as
     * "Child". If the target container is absent, as in single-pane layouts, the list container is
     * used instead. In two-pane layouts a null breadcrumbName first pops the entries named
     * "Child", so the new detail replaces earlier ones rather than stacking on them. A non-null
     * breadcrumbTitle is used as the transition constant.
     */
    @Override
    public void replaceFragment(int targetViewID,
                                Fragment fragment, Integer breadcrumbTitle, String breadcrumbName) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        FrameLayout frame = (FrameLayout) findViewById(targetViewID);

        // Single-pane layout: show the fragment in the list container instead
        if (frame == null) {
            targetViewID = R.id.search_list_fragment;
            if (fragment instanceof EmptyStateFragment || fragment instanceof BaseFragment) {
            }

        } else if (breadcrumbName == null)
            getSupportFragmentManager().popBackStack("Child", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentTransaction.replace(targetViewID, fragment);

        if (breadcrumbTitle != null)
            fragmentTransaction.setTransition(breadcrumbTitle);
        fragmentTransaction.addToBackStack("Child");
        // Applying pending transactions right after the commit means the new fragment is attached
        // by the time this method returns.
        fragmentTransaction.commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
    }
}
