package pl.bramevex.myconf.activities;

import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.InfoFragment;
import pl.bramevex.myconf.loaders.ConfigLoader;
import pl.bramevex.pncwa2021.R;

/**
 * Activity that displays the info fragment.
 */
public class InfoFragmentActivity extends CongressMainActivity implements LoaderManager.LoaderCallbacks<Boolean>, ActivityCallbacks {

    /** Hashtable for back stacks */
    private HashMap<?, Stack<String>> backStacks;

    /**
     * Call the helper to perform the transaction, and save the fragment,
     * indexed by its unique tag.
     * @param f         fragment to be added
     * @param stack     stack to be used
     * @param ft        current active fragment transaction
     */
    private void addFragmentToStack(Fragment f, Stack<String> stack, FragmentTransaction ft) {

        // Generate a new fragment ID.
        String tag = UUID.randomUUID().toString();

        // Call the helper to perform the transaction.
        ft.add(R.id.venue_other_fragment, f, tag);

        // Save the fragment, indexed by its unique tag.
        stack.push(tag);
    }

    /**
     * Applies the transaction to the top fragment of the stack.
     * @param stack     stack to be used
     * @param ft        current active fragment transaction
     */
    private void detachTopFragment(Stack<String> stack, FragmentTransaction ft) {
        // Obtain the tag of the top fragment in the stack.
        String topTag = stack.peek();
        // peek throws EmptyStackException on an empty stack; the back handler only calls this
        // after popping from a stack of at least two, so one entry always remains.
        Fragment details = getSupportFragmentManager().findFragmentByTag(topTag);

        // Only act on a fragment that exists.
        if (details != null) {
            ft.attach(details);
        }
    }

    /**
     * Helper method that replaces the top fragment of the
     * currently active tab with the new fragment.
     * @param f             fragment to replace the top fragment
     */
    private void replaceFragment(Fragment f) {
        // Get the currently active tab.
        ActionBar.Tab activeTab = getSupportActionBar().getSelectedTab();

        // Get the fragment stack for the active tab.
        Stack<String> stack = backStacks.get(activeTab.getTag());

        // Start details fragment as a "replacement" for the top
        // fragment in the stack, using fragment transactions.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // First take the top fragment of the current stack out of view.
        String top_tag = stack.peek();
        Fragment topFragment =
            getSupportFragmentManager().findFragmentByTag(top_tag);

        // The old top is only taken out of view and not removed, so back can show it again while
        // its tag stays on the stack.
        if (topFragment != null)
            ft.detach(topFragment);
        // Call the helper to perform the transaction and
        // save the fragment, indexed by its unique tag.
        addFragmentToStack(f, stack, ft);

        // Nothing is added to the fragment back stack, so the per-tab tag stack is the only record
        // used by back.
        ft.commitAllowingStateLoss();
    }

    /** Initialize navigation drawer, actionbar, fragment and loader */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_fragment_activity);
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_info), R.drawable.info_toolbar_icon_merge);
        // Starts the configuration loader with id 1; its callbacks ignore the result.
        getLoaderManager().initLoader(1, null, this);


        FragmentManager fm = getSupportFragmentManager();
        InfoFragment retainedFragment = (InfoFragment) fm.findFragmentByTag("retained");

        if (retainedFragment == null) {
            retainedFragment = new InfoFragment();
            FragmentTransaction ftt = fm.beginTransaction();
            // Tagged "retained" so a restart finds the existing InfoFragment and does not add a
            // second one.
            ftt.replace(R.id.venue_other_fragment, retainedFragment, "retained");
            ftt.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }

        // Initialize notification manager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        isResumed = true;
    }

    /** Initialize options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        if (getCongressParams().isCustomApp() == false) {
            inflater.inflate(R.menu.main_app_menu, menu);
        } else {
            inflater.inflate(R.menu.custom_app_menu, menu);
        }
        return true;
    }

    /** Destroy view and log */
    @Override
    protected void onDestroy() {
        AppLog.log(InfoFragmentActivity.class.getName(), ": onDestroy");
        super.onDestroy();
    }

    /** Intercepts return button click and commands return to main menu */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The drawer check runs only inside this branch, so while fragments are on the back stack
        // the superclass handles back even if the drawer is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // if nav drawer is opened, close it
            DrawerLayout drawerLayout = this.drawerLayout;
            if (drawerLayout != null) {
                RelativeLayout drawerMenu = this.drawerMenu;
                boolean drawerOpen = drawerLayout.isDrawerOpen(drawerMenu) & (drawerMenu != null);
                if (drawerOpen) {
                    this.drawerLayout.closeDrawer(this.drawerMenu);
                    return true;
                }
            }

            // backStacks is never assigned in this class, so unless it is set elsewhere this
            // branch is skipped and back goes to the agenda.
            if (backStacks != null) {
                // The first check is to see if there are any fragments
                // left on the stack of the current tab.  If so, remove
                // the top.
                ActionBar.Tab currentTab = getSupportActionBar().getSelectedTab();
                Stack<String> stack = backStacks.get(currentTab.getTag());
                // A tab with its root fragment alone leaves the screen; for example, with two
                // tags, the top is popped and removed and the one below is handled as the new top.
                if (stack.size() < 2) {
                    Intent i = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
                    i.putExtra(CURRENT_CONGRESS_EXTRA, this.getCongressParams().getCongressId());
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else {

                    String top = stack.pop();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    Fragment details = getSupportFragmentManager().findFragmentByTag(top);

                    if (details != null) {
                        // The popped fragment is removed, not detached, because its tag has left
                        // the stack and it cannot be found again.
                        ft.remove(details);
                    }
                    detachTopFragment(stack, ft);
                    ft.commitAllowingStateLoss();
                }
            } else {
                Intent i = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
                i.putExtra(CURRENT_CONGRESS_EXTRA, this.getCongressParams().getCongressId());
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
            // Back is always consumed here so the superclass does not also finish or pop.
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /** Handles action bar menu item click event */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        Intent i = null;
        switch (item.getItemId()) {
        case R.id.menuAbout:
            i = new Intent(this.getApplicationContext(), AboutView.class);
            startActivity(i);
            break;
        case R.id.menuCheckUpdate:
            Toast.makeText(this.getApplicationContext(), getString(R.string.update_checking_updates), Toast.LENGTH_SHORT).show();
            performUpdate();
            break;
        case R.id.menuCongressInfo:
            i = new Intent(this.getApplicationContext(), CongressDescriptionListView.class);
            i.putExtra(CURRENT_CONGRESS_EXTRA, this.getCongressParams().getCongressId());
            startActivity(i);
            break;
        case R.id.menuCongresses:
            i = new Intent(this.getApplicationContext(), CongressManager.class);
            startActivity(i);
            returningToCongresses = true;
            this.notificationManager.cancelAll();
            finish();
            break;
        case R.id.menuLicences:
            new LibsBuilder().withAboutIconShown(true).withAboutVersionShown(true)
                    .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                    .withFields(R.string.class.getFields()).start(this);
            break;
        case R.id.menuRateApp:
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_store_c4me_url))));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
        case R.id.menuSettings:
            i = new Intent(this.getApplicationContext(), Preferences.class);
            i.putExtra(CURRENT_CONGRESS_EXTRA, this.getCongressParams().getCongressId());
            startActivity(i);
            break;
        }
        return true;
    }

    /** Executed when view is paused */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /** Executed when activity restores state */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    /** Executed when activity is resumed */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /** Executed when activity save state */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }

    /** Required by LoaderCallbacks */
    public void onLoaderReset(Loader<Boolean> loader) {
        // Do nothing here
    }

    /** Required by LoaderCallbacks */
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        // Do nothing here
    }

    /** Creates the configuration loader */
    public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
        return new ConfigLoader(this, getCongressParams());
    }

    @Override
    public void replaceFragment(int fragmentId, Fragment fragment, Integer transition, String stackName) {
        // With tab stacks, fragmentId, transition and stackName are ignored and the fragment goes
        // on the active tab's stack.
        if (this.backStacks != null) {
            replaceFragment(fragment);
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(fragmentId, fragment);
            if (transition != null) {
                ft.setTransition(transition);

            }
            if (stackName != null) {
                // Adding to the fragment back stack makes later back presses skip the agenda
                // branch, because the back stack count is no longer zero.
                ft.addToBackStack(stackName);
            }
            ft.commitAllowingStateLoss();
            // Runs the transaction at once so the new fragment is in place when the caller
            // returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

}
