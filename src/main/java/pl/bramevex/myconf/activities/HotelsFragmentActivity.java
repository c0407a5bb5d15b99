/*
 * Shows the hotels list by putting a new HotelsFragment into the layout's container, with the
 * navigation drawer and toolbar set up through the CongressMainActivity base class. It writes the
 * base class's shared fields: isResumed follows the lifecycle, and notificationManager and
 * returningToCongresses are used when the user leaves for the congress list. The back key and the
 * options menu open other activities, and most of them are given the current congress id as an
 * extra. The loader callbacks only build a ConfigLoader from the current congress params and
 * ignore its results.
 */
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
import android.widget.Toast;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.fragments.HotelsFragment;
import pl.bramevex.myconf.loaders.ConfigLoader;
import pl.bramevex.pncwa2021.R;

/**
 * An activity that display fragment containing list of hotels.
 */
public class HotelsFragmentActivity extends CongressMainActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private int tabIndex = 0;

    /** Initialize navigation drawer, actionbar and fragment */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated first, because both the drawer setup and the fragment
        // transaction below work with views and container ids from this layout.
        setContentView(R.layout.hotels_fragment_activity);
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_hotels), R.drawable.accommodation_toolbar_icon_merge);
        HotelsFragment fr = new HotelsFragment();
        // A fresh fragment replaces whatever is in the container on every creation, including
        // recreation after a configuration change. commitAllowingStateLoss avoids the exception
        // that commit throws after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.venue_hotels_fragment, fr).commitAllowingStateLoss();
        // Runs the queued replace at once, so the fragment is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();

        // Initialize notification manager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Set here as well as in onResume, so the flag is already true between creation and the
        // first resume.
        isResumed = true;
    }

    /** Initialize options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        // Custom builds get their own menu resource; both branches handle the same item ids in
        // onOptionsItemSelected.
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
        AppLog.log(HotelsFragmentActivity.class.getName(), ": onDestroy");
        super.onDestroy();
    }

    /** Intercepts return button click and commands return to main menu */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The back key leaves for the agenda screen with the congress id and no transition
        // animation, then finishes this activity. Other keys only reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
            i.putExtra(CURRENT_CONGRESS_EXTRA, this.getCongressParams().getCongressId());
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
        // Back presses also fall through to the base handling after finish() has been called.
        return super.onKeyDown(keyCode, msg);
    }

    /** Required by LoaderCallbacks */
    public void onLoaderReset(Loader<Boolean> loader) {
        // Do nothing
    }

    /** Required by LoaderCallbacks */
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        // Do nothing
    }

    /** Creates the configuration loader */
    public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
        // Both the loader id and the bundle are ignored, so every id gets the same config loader.
        return new ConfigLoader(this, getCongressParams());
    }

    /** Handles action bar menu item click event */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class result is discarded. The method always returns true, so every item counts
        // as handled, even ids that match no case.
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
                // The flag is set and all of this app's notifications are cancelled before
                // finish(), so they are in place by the time the base class's teardown runs.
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
                // If no installed app can open the store link, the exception is only printed and
                // the menu action does nothing visible.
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
        // Cleared after super.onPause, so base-class pause code still sees the activity as
        // resumed.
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
}
