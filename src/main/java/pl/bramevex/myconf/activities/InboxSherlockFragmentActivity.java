/*
 * Shows the inbox list in an InboxFragment that is retained across configuration changes and found
 * again by its "retained" tag. This avoids building a new fragment on each recreation. The back
 * key first closes an open navigation drawer. After that, if the fragment back stack is empty, it
 * leaves for the agenda screen with the current congress id. Options menu items open the same set
 * of screens as the other main activities, and the shared fields isResumed and notificationManager
 * come from CongressMainActivity.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.InboxFragment;
import pl.bramevex.pncwa2021.R;

public class InboxSherlockFragmentActivity extends CongressMainActivity {
    private InboxFragment retainedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inbox_fragment_view);

        // Configure navigation drawer
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_inbox), R.drawable.inbox_toolbar_icon_merge);

        // Find the retained fragment on activity restarts
        FragmentManager fm = getSupportFragmentManager();
        // The tag must match the one used in the transaction below. After recreation this returns
        // the surviving instance, so the create branch is skipped.
        retainedFragment = (InboxFragment) fm.findFragmentByTag("retained");

        // Create the fragment first time, as we don't have it yet
        if (retainedFragment == null) {
            retainedFragment = new InboxFragment();
            // Retaining the instance keeps the fragment alive through configuration changes, which
            // is why the tag lookup can find it again.
            retainedFragment.setRetainInstance(true);
            FragmentTransaction ftt = fm.beginTransaction();
            ftt.replace(R.id.inbox_list_fragment, retainedFragment, "retained");
            ftt.commitAllowingStateLoss();
            // Executes the add right away, so the fragment is registered under its tag before any
            // later lookup in this onCreate cycle.
            fm.executePendingTransactions();
        }

        // Initialize notification manager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Marked as resumed from creation onward; onPause and onResume toggle it afterwards.
        isResumed = true;

    }

    /** Initialize options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        // The menu resource depends on whether this is a custom app build; item handling below is
        // shared.
        if (getCongressParams().isCustomApp() == false) {
            inflater.inflate(R.menu.main_app_menu, menu);
        } else {
            inflater.inflate(R.menu.custom_app_menu, menu);
        }
        return true;
    }

    /** Destroy view */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** Intercepts return button click and commands return to main menu */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // if nav drawer is opened, close it
        DrawerLayout drawerLayout = this.drawerLayout;
        // This check runs for every key code, not only back. While the drawer is open, any key
        // press closes it and the event is consumed.
        if (drawerLayout != null) {
            RelativeLayout drawerMenu = this.drawerMenu;
            boolean drawerOpen = drawerLayout.isDrawerOpen(drawerMenu) & (drawerMenu != null);
            if (drawerOpen) {
                this.drawerLayout.closeDrawer(this.drawerMenu);
                return true;
            }
        }

        // With back stack entries present, the base class handles back and pops the top entry.
        // Only an empty stack leaves for the agenda screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent i = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
            i.putExtra(CURRENT_CONGRESS_EXTRA, this.getCongressParams().getCongressId());
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
        // Even after finish(), the back event still goes on to the base class.
        return super.onKeyDown(keyCode, msg);
    }

    /** Handles action bar menu item click event */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class result is ignored, and the method returns true for every item.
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
            // The flag is set and all notifications from this app are cleared before the activity
            // finishes on its way to the congress list.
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
                // A device with no handler for the store URL only prints the stack trace.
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
        // Unlike the hotels screen, the flag changes before the base class call, so base pause
        // code already sees false.
        isResumed = false;
        super.onPause();
    }

    /** Executed when activity is resumed */
    @Override
    protected void onResume() {
        // Set before super.onResume, so base resume code and the fragments it resumes see the
        // activity as resumed.
        isResumed = true;
        super.onResume();
    }
}
