/*
 * Hosts the speakers screen: a speakers list fragment and, when the layout has a detail container,
 * a detail pane that starts with an empty-state placeholder. onCreate reuses fragments found by
 * their tags, or else creates them and commits each at once. Detail content, including the agenda
 * chat opened by openChat, goes through replaceFragment, which uses the list container on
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

import helpers.ui.activity.lifecycle.observer.AppObserver;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.AgendaFragmentFactory;
import pl.bramevex.myconf.fragments.EmptyStateFragment;
import pl.bramevex.myconf.fragments.SpeakersListFragment;
import pl.bramevex.myconf.fragments.dialogs.NicknameDialog;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

public class SpeakersSherlockFragmentActivity extends CongressMainActivity implements
        ActivityCallbacks, NicknameDialog.ChatCallback {
    /**
     * Found again by the "retained" tag after recreation, so the manager's restored instance is
     * reused instead of being added twice.
     */
    private SpeakersListFragment speakersListFragment;
    /**
     * Set only when the layout contains the detail container; it stays null on single-pane
     * layouts.
     */
    private EmptyStateFragment detailFragment;
    private int menuResId = R.menu.main_app_menu_with_search;

    /**
     * Opens the agenda fragment for htId, built with the current channel's account id and this
     * congress's id. Transition 0 means no animation, and the non-null name "Child" makes
     * replaceFragment keep earlier entries, so chats stack on the back stack.
     */
    @Override
    public void openChat(String htId, int typeId, String hexColor, int duration) {

        replaceFragment(R.id.speakers_detail_fragment,
                AgendaFragmentFactory.newInstance(htId,
                        AccountUtils.getAccountId(AccountUtils.getCurrentChannel(getApplicationContext())),
                        getCongressParams().getCongressId(), hexColor, duration), 0, "Child");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speakers_fragment_view);
        super.setupDrawer(getString(R.string.agenda_tabs_view_button_speakers), R.drawable.people_toolbar_icon_merge);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.speakersListFragment = (SpeakersListFragment) fragmentManager.findFragmentByTag("retained");
        if (this.speakersListFragment == null) {
            // The list receives the detail container id, whether or not that container exists in
            // the current layout.
            this.speakersListFragment = SpeakersListFragment.newInstance(R.id.speakers_detail_fragment);
            // Committed with state loss allowed and executed at once, so the list is attached
            // before the detail pane is checked.
            fragmentManager.beginTransaction().replace(R.id.speakers_list_fragment, speakersListFragment, "retained").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        this.getSupportFragmentManager().beginTransaction();

        // The detail container only exists in the two-pane layout
        if (this.findViewById(R.id.speakers_detail_fragment) != null) {
            // The placeholder is retained across configuration changes by setRetainInstance(true)
            // below, so after rotation it is found under this tag.
            this.detailFragment = (EmptyStateFragment) fragmentManager.findFragmentByTag("retainedDatails");
            if (this.detailFragment == null) {
                this.detailFragment = EmptyStateFragment.newInstance(this.getString(R.string.speakers_activity_default_fragment),
                        R.drawable.one_finger_tap_gestureworks);
                this.detailFragment.setRetainInstance(true);
                fragmentManager.beginTransaction().replace(R.id.speakers_detail_fragment, detailFragment, "retainedDatails").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }

        // Used by the Congresses menu item to cancel all notifications.
        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Set before the first onResume as well, so the flag reads true from creation onward.
        isResumed = true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Custom congress apps inflate their own menu and others the standard one.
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
        // Back closes an open drawer and consumes the key. With no fragment back-stack entries, it
        // starts the agenda without animation and finishes this screen, then still calls
        // super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Because of the non-short-circuit &, isDrawerOpen is called even when drawerMenu is null.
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
        // After the base class sees the item, every item is reported as handled, listed below or
        // not.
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
                // The inherited flag is set and all notifications are cancelled before this screen
                // finishes.
                returningToCongresses = true;
                notificationManager.cancelAll();
                finish();
                break;

            case R.id.menuSettings:
                Intent settings = new Intent(getApplicationContext(), Preferences.class);
                settings.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(settings);
                break;
            // Starts the licence screen with icon and version shown, passing the reflected fields
            // of R.string to the builder.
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
                // When no app can open the store link, the exception is only logged.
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
        // Detaches this activity from AppObserver before clearing isResumed and pausing.
        AppObserver.detach(this);
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }


    /**
     * Always replaces the target container's content and pushes the change as "Child". Without a
     * detail container the list container takes the fragment. With one, a null breadcrumbName
     * first pops the entries named "Child", so a new detail does not stack on earlier ones. A
     * non-null breadcrumbTitle becomes the transition.
     */
    @Override
    public void replaceFragment(int targetViewID, Fragment newFragment,
                                Integer breadcrumbTitle, String breadcrumbName) {

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();

        FrameLayout frame = (FrameLayout) this.findViewById(targetViewID);

        // Single-pane layout: show the fragment in the list container instead
        if (frame == null) {
            targetViewID = R.id.speakers_list_fragment;
            if (newFragment instanceof EmptyStateFragment || newFragment instanceof BaseFragment) {
            }

        } else if (breadcrumbName == null)
            getSupportFragmentManager().popBackStack("Child", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentTransaction.replace(targetViewID, newFragment);

        if (breadcrumbTitle != null)
            fragmentTransaction.setTransition(breadcrumbTitle);
        fragmentTransaction.addToBackStack("Child");
        fragmentTransaction.commitAllowingStateLoss();

        // Executing pending transactions makes the replacement visible before the method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

}
