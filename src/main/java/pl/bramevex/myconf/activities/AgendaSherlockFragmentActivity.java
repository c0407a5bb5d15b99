/*
 * Shows a congress agenda in two action-bar tabs, DAYS and MYAGENDA, each with its own stack of
 * fragment tags, and shows detail fragments in the tab container or, when the layout has a details
 * pane, next to the days list. onCreate starts background tasks that pass stored session,
 * presentation and stand ids on to AgendaRepository, may start an agenda sync, builds or restores
 * the tab stacks, adds the tabs and starts a refresh loop. The loop repeats every 600000 ms (ten
 * minutes) until isExiting is set, sending stats and checking for updates, and the update
 * listeners pass status on to messageHandler. Back presses pop the current tab's stack, and at the
 * root two presses are needed to exit. The stacks and selected tab are saved in the instance state
 * under "stacks" and "tab".
 */
package pl.bramevex.myconf.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.b2match.AccountSyncTask;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.fragments.AgendaFragmentFactory;
import pl.bramevex.myconf.fragments.DaysFragment;
import pl.bramevex.myconf.fragments.EmptyStateFragment;
import pl.bramevex.myconf.fragments.MyAgendaFragment;
import pl.bramevex.myconf.fragments.dialogs.NicknameDialog;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.ratings.RateStats;
import pl.bramevex.myconf.socials.AgendaUpdateChecker;
import pl.bramevex.myconf.socials.tasks.AgendaSyncTask;
import pl.bramevex.myconf.stats.SendStatsTask;
import pl.bramevex.myconf.sync.ConnectionUtils;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.sync.SyncException;
import pl.bramevex.myconf.sync.CheckUpdateTask;
import pl.bramevex.myconf.sync.CongressRepository;
import pl.bramevex.myconf.sync.UpdateService;
import pl.bramevex.myconf.sync.VersionException;
import pl.bramevex.pncwa2021.R;

/**
 * Agenda Main Class
 * <p>
 * Main activity display agenda information
 */
public class AgendaSherlockFragmentActivity extends CongressMainActivity implements
        ActivityCallbacks, NicknameDialog.ChatCallback {

	public int selectedTab = 0;
 	private final String logTag = "AgendaSherlockFragmentActivity";
 	private BaseFragment detailsFragment;
 	/**
 	 * Looked up in replaceFragment and hidden once a detail fragment is shown in the details pane.
 	 */
 	private TextView detailsEmptyText;
    
    /**
     * Runs off the main thread. Under the read lock it reads stored session and presentation ids
     * from the congress database, passes each to removeSession or removePresentation, clears both
     * id lists, closes the database and unlocks. It then only logs the ids AgendaRepository still
     * reports for the agenda.
     */
    private class SessionLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            int congressId =AgendaSherlockFragmentActivity.this.getCongressParams().getCongressId();
            String dbName = AgendaSherlockFragmentActivity.this.getCongressParams().getCongress()
                    .getDatabaseName();
            // lock and unlock bracket every use of db below, and unlock comes only after close.
            ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(dbName).readLock();
            readLock.lock();
            CongressDatabase congressDatabase = CongressDatabase.getInstance(
                    AgendaSherlockFragmentActivity.this.getApplicationContext(), dbName);
            SQLiteDatabase db = congressDatabase.getDatabase();
        	List<Integer> sessions = AgendaRepository.getSessionIds(AgendaSherlockFragmentActivity.this.getApplicationContext(), db);
            List<Integer> presentation = AgendaRepository.getPresentationIds(AgendaSherlockFragmentActivity.this.getApplicationContext(), db);
        	// A null or empty list skips the loop, but the clear calls below still run.
        	if( sessions!=null && sessions.size() > 0 ) {
                for ( Integer sId:sessions) {
                    AgendaRepository.removeSession( congressId, sId, AgendaSherlockFragmentActivity.this.getApplicationContext());
                }
        	}
        	if( presentation!=null && presentation.size() > 0 ) {
                for ( Integer sId:presentation) {
                    AgendaRepository.removePresentation( congressId, sId, AgendaSherlockFragmentActivity.this.getApplicationContext());
                }
        	}
        	// Clearing comes after every id has been passed on, so each stored id is handled once
        	// and not again on the next start.
        	AgendaRepository.clearSessions(
                        AgendaSherlockFragmentActivity.this.getApplicationContext(), db);
            AgendaRepository.clearPresentations(
                    AgendaSherlockFragmentActivity.this.getApplicationContext(), db);
            congressDatabase.close();
            readLock.unlock();

            // Runs after the lock is released and only logs, with one tag per id such as
            // ".../Session12". Any exception is printed and swallowed, so the task still returns
            // null.
            try {
                Integer[] sIds = AgendaRepository.getSessionIdsForAgenda( congressId, AgendaSherlockFragmentActivity.this.getApplicationContext());
                Integer[] pIds = AgendaRepository.getPresentationIdsForAgenda( congressId, AgendaSherlockFragmentActivity.this.getApplicationContext());
                if ( sIds!=null && sIds.length > 0 ) {
                    for ( Integer sId:sIds ) {
                        AppLog.verbose(logTag+"/Session"+sId,""+sId);
                    }
                }
                if ( pIds!=null && pIds.length > 0 ) {
                    for ( Integer pId:pIds ) {
                        AppLog.verbose(logTag+"/Presentation"+pId,""+pId);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        	return null;
        }
    }

    /**
     * Same lock-read-clear pattern as SessionLoadTask, for stands: each stored stand id is
     * recorded through addVisitedStand, then the stand ids are cleared and the remaining agenda
     * stand ids are logged.
     */
    private class StandLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            int congressId =AgendaSherlockFragmentActivity.this.getCongressParams().getCongressId();
            String dbName = AgendaSherlockFragmentActivity.this.getCongressParams().getCongress()
                    .getDatabaseName();
            ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(dbName).readLock();
            readLock.lock();
            CongressDatabase congressDatabase = CongressDatabase.getInstance(
                    AgendaSherlockFragmentActivity.this.getApplicationContext(), dbName);
            SQLiteDatabase db = congressDatabase.getDatabase();
            List<Integer> stands = AgendaRepository.getStandIds(AgendaSherlockFragmentActivity.this.getApplicationContext(), db);
        	if( stands!=null && stands.size() > 0 ) {
                for ( Integer sId:stands) {
                    AgendaRepository.addVisitedStand( congressId, sId, AgendaSherlockFragmentActivity.this.getApplicationContext());
                }
        	}

        	AgendaRepository.clearStandIds(
                        AgendaSherlockFragmentActivity.this.getApplicationContext(), db);
            congressDatabase.close();
            readLock.unlock();

            try {
                Integer[] sIds = AgendaRepository.getStandIdsForAgenda( congressId, AgendaSherlockFragmentActivity.this.getApplicationContext());
                if ( sIds!=null && sIds.length > 0 ) {
                    for ( Integer sId:sIds ) {
                        AppLog.verbose(logTag+"/Stand"+sId,""+sId);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        	return null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * refreshRunnable runs on the main thread.
     */
    private Handler refreshHandler = new Handler() ;
    /**
     * First posted from onCreate. Each run does its work and then posts itself again. The chain
     * ends when isExiting is true or when onDestroy removes the pending callback.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if ( !isExiting ) {
               Context appContext = getApplicationContext();

                Congress congressData = getCongressParams().getCongress();
                // Congresses without params skip stats entirely, and a missing "stats" key counts
                // as off.
                if ( congressData.getParams()!=null ) {
                    Map<String, String> params = congressData.getParams();
                    // Statistics are sent only when the "stats" value is exactly "on".
                    if ( params.containsKey("stats") && params.get("stats").equals("on") ) {
                        new SendStatsTask(appContext).execute(congressData.getName());
                    }
                }

                // Only starts a check. The result comes back later through autoUpdateListener.
                boolean autoUpdate = Preferences.isAutoUpdateEnabled(appContext);
                if ( autoUpdate ) {
                    AgendaSherlockFragmentActivity.this.doAutoUpdate();
                }
                // 600000 ms is ten minutes. Reposting sits inside the !isExiting branch, so a run
                // after exit is set schedules nothing.
                refreshHandler.postDelayed(this, 600000);
            }
        }
    };

    /**
     * Receives the result of the check started in doAutoUpdate. Without an available update it
     * does nothing. With one, it downloads only if ConnectionUtils allows it, routing status
     * through updateStatusListener and results through updateResultListener.
     */
    private CheckUpdateTask.UpdateListener autoUpdateListener = new CheckUpdateTask.UpdateListener() {
        @Override
        public void onUpdateChecked(CheckUpdateTask.UpdateResult result) {
            if (!result.isUpdateAvailable()) {
                return;
            }
            if (ConnectionUtils.isDownloadAllowed(getApplicationContext())) {
                CongressRepository updater = createUpdateClient();
                try {
                    updater.updateIfNeeded(getApplicationContext(), updateStatusListener,
                            updateResultListener, null, false);
                } catch (SyncException e) {
                    // download failures are ignored during the automatic update
                }
            } else {
                // When download is not allowed, the update notification is posted to
                // messageHandler instead of downloading.
                Message message = messageHandler.obtainMessage();
                // The message carries only its what code, with no arguments or object attached.
                message.what = MESSAGE_SHOW_NOTIFICATION;
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Both callbacks are empty, so the outcome of an automatic update causes no action here.
     * Feedback reaches the UI only through updateStatusListener.
     */
    private UpdateService.CongressActions updateResultListener = new UpdateService.CongressActions() {
        @Override
        public void onUpdateFailed(Congress congress) {
        }

        @Override
        public void onUpdateFinished(boolean success, Date date, Congress congress) {
        }
    };

    private UpdateService.CheckListener updateStatusListener = new UpdateService.CheckListener() {
        @Override
        public void onStatusChanged(int code, Congress congress) {
            Message message = messageHandler.obtainMessage();
            // Maps status codes to messages: -3 marks the update done, -2 dismisses the progress
            // dialog and -1 opens it. Any other code sends nothing.
            if (code == -3) {
                message.what = MESSAGE_UPDATE_DONE;
                messageHandler.sendMessage(message);
            } else if (code == -2) {
                message.what = MESSAGE_DISMISS_DIALOG;
                messageHandler.sendMessage(message);
            } else if (code == -1) {
                message.what = MESSAGE_UPDATE_UNKNOWN_ERROR;
                messageHandler.sendMessage(message);
            }
        }
    };

    // Shared / Base fragment activity stuff to handle nested fragments and
    // handle retain state of them on fragment changes

    enum TabType {
        DAYS,
        MYAGENDA
    }

    /**
     * Maps each tab to a stack of fragment tags. The top tag is the attached fragment of that tab,
     * and lower tags are detached fragments still held by the fragment manager. It stays null when
     * restored state has no "stacks", and replaceFragment and onKeyDown then take their non-stack
     * paths.
     */
    private HashMap<TabType, Stack<String>> tabStacks;

    /**
     * Detaches the current top of the selected tab and adds the new fragment to tabcontent in the
     * same transaction, so the old view is kept for back navigation. The stack must be non-empty,
     * since peek throws EmptyStackException otherwise. commitAllowingStateLoss lets this run even
     * after state has been saved.
     */
    private void replaceTabFragment(Fragment fragment) {
        ActionBar.Tab tab = getSupportActionBar().getSelectedTab();
        Stack<String> stack = tabStacks.get(tab.getTag());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // detach the current view
        String tagCurrent = stack.peek();
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tagCurrent);

        if (currentFragment != null)
            ft.detach(currentFragment);

        pushTabFragment(fragment, stack, ft, android.R.id.tabcontent);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does not commit: the caller owns ft. Adding and pushing together keep the stack and the
     * fragment manager in step.
     */
    private void pushTabFragment(Fragment fragment, Stack<String> stack,
                                 FragmentTransaction ft, int containerId) {
        // A random UUID gives each pushed fragment a unique tag. That tag is the only key used
        // later to find the fragment again through findFragmentByTag.
        String name = UUID.randomUUID().toString();
        ft.add(containerId, fragment, name);
        stack.push(name);
    }

    /**
     * Holds no state, so each tab can get its own instance.
     */
    private class TabSelectionListener implements ActionBar.TabListener {

        /**
         * Trims the stack to its root, removing each popped fragment in ft. Example: [root, a, b]
         * pops b, then a, and leaves [root]. executePendingTransactions runs only transactions
         * already committed, not ft, which its caller commits.
         */
        private void popStackToRoot(ActionBar.Tab tab,
                                    FragmentTransaction ft, Stack<String> stack) {

            while (stack.size() > 1) {
                String st = stack.pop();

                Fragment top = getSupportFragmentManager().findFragmentByTag(st);
                if (top != null)
                    ft.remove(top);
            }

            getSupportFragmentManager().executePendingTransactions();
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The stack must be non-empty here, or pop below throws.
            Stack<String> stack = tabStacks.get(tab.getTag());
            popStackToRoot(tab, ft, stack);

            // After trimming to the root, the root tag is popped as well, which leaves the stack
            // empty. onTabSelected then sees an empty stack and builds a new root for the tab.
            String st = stack.pop();
            
            Fragment frag = getSupportFragmentManager().findFragmentByTag(st);
            if (frag != null)
                ft.remove(frag);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            backPressedOnce = false;
            Stack<String> stack = tabStacks.get(tab.getTag());

            // Reselecting returns the tab to its root. hideTopFragment then attaches the root
            // again, despite its name.
            popStackToRoot(tab, ft, stack);
            hideTopFragment(stack, ft);
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab,
                                         FragmentTransaction ft) {
            // Any tab change resets the double-press exit.
            backPressedOnce = false;
            if (detailsFragment != null)
                detailsFragment.setDetailsVisible(true);
            
            Stack<String> stack = tabStacks.get(tab.getTag());
            // The details frame exists only in two-pane layouts. Null means single-pane, and the
            // root then goes into tabcontent.
            FrameLayout details = (FrameLayout) findViewById(R.id.agenda_details_fragment);

            // A non-empty stack already has a root, so the top is attached again. An empty stack
            // comes from the first selection or from onTabUnselected, and a new root is created.
            if (stack.isEmpty() == false) {
                hideTopFragment(stack, ft);
            }
            else {
                Fragment newTop;
                switch ((TabType) tab.getTag()) {
                    case DAYS:
                        newTop = Fragment.instantiate(AgendaSherlockFragmentActivity.this, DaysFragment.class.getName());
                        break;
                    case MYAGENDA:
                        newTop = Fragment.instantiate(AgendaSherlockFragmentActivity.this, MyAgendaFragment.class.getName());
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown tab");
                }
                
                if (details == null) {
                    pushTabFragment(newTop, stack, ft, android.R.id.tabcontent);
                }
                else {
                    // In two-pane mode the root goes into agenda_days_fragment. The details pane
                    // gets a fresh EmptyStateFragment through its own transaction, which runs at
                    // once and separately from ft.
                    pushTabFragment(newTop, stack, ft, R.id.agenda_days_fragment);
                    //Add details empty state then
                    EmptyStateFragment emptyFragment = new EmptyStateFragment();
                    AgendaSherlockFragmentActivity.this.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.agenda_details_fragment, emptyFragment).commitAllowingStateLoss();
                    AgendaSherlockFragmentActivity.this.getSupportFragmentManager().executePendingTransactions();
                }
            }
        }
    }

    /**
     * Attaches, not hides, the fragment tagged at the top of the stack. The stack must be
     * non-empty.
     */
    private void hideTopFragment(Stack<String> stack, FragmentTransaction ft) {
        // detach the current view
        String st = stack.peek();
        Fragment currentFrag = getSupportFragmentManager().findFragmentByTag(st);

        if (currentFrag != null)
            ft.attach(currentFrag);
    }

    /**
     * The check is asynchronous and reports to autoUpdateListener. A VersionException is logged at
     * debug level and otherwise ignored, so the refresh loop goes on.
     */
    private void doAutoUpdate() {
        CongressRepository updater = createUpdateClient();
        try {
            updater.checkForUpdate(getApplicationContext(), autoUpdateListener);
        } catch (VersionException e) {
            AppLog.debug("doAutoUpdate", e.getMessage());
        }
    }

    /**
     * Builds the fragment with the current account id and congress id, then sends it through
     * replaceFragment with transition 0. It therefore goes onto the tab stack in single-pane mode
     * or into the details pane in two-pane mode.
     */
    @Override
    public void openChat(String clazz, int againId, String type, int params){
        Fragment fragment = AgendaFragmentFactory.newInstance(clazz,
                AccountUtils.getAccountId(AccountUtils.getCurrentChannel(getApplicationContext())),
                getCongressParams().getCongressId() , type, params);
        AgendaSherlockFragmentActivity.this.replaceFragment(android.R.id.tabcontent, fragment, 0, "Child");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The content view must be set before getSupportActionBar and setupDrawer, which rely on
        // the inflated layout.
        setContentView(R.layout.agenda_fragment_view);
        ActionBar actionBar = getSupportActionBar();

        super.setupDrawer(getString(R.string.main_app_tabs_view_button_agenda), R.drawable.agenda_toolbar_icon_merge);
        // The surveys and socials of the congress are checked whenever its agenda opens.
        startInfoCheck();

        //get congress id
        int congressId =getCongressParams().getCongressId();
        new SessionLoadTask().execute();
        (new StandLoadTask()).execute();
        // The agenda sync task runs only when AgendaUpdateChecker reports that it is needed for
        // this congress.
        boolean needsUpdate =  AgendaUpdateChecker.isUpdateNeeded(getApplicationContext(), congressId);
        if ( needsUpdate ) {
            AgendaSyncTask.create(congressId, this).execute();
        }
        boolean shouldBeRated = RateStats.shouldShowRate( getApplicationContext(), congressId);
        if ( shouldBeRated ) {
            this.startDatabaseUpdate();
        }
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // A fresh start gets empty stacks, so each tab's first selection builds its root. After a
        // restore, the saved stacks are copied into new Stack objects. If "stacks" is missing,
        // tabStacks stays null.
        if (savedInstanceState == null) {
            tabStacks = new HashMap<>();
            tabStacks.put(TabType.DAYS, new Stack<String>());
            tabStacks.put(TabType.MYAGENDA, new Stack<String>());
        } else {
            @SuppressWarnings("unchecked")
			HashMap<TabType, Stack<String>> stacks = (HashMap<TabType, Stack<String>>) savedInstanceState
                    .getSerializable("stacks");
            if (stacks != null) {
                tabStacks = new HashMap<>();
                Set<TabType> keys = stacks.keySet();

                for (TabType key : keys) {
                    Stack<String> stack = new Stack<String>();
                    // addAll copies the tags bottom first, so the saved top stays on top.
                    stack.addAll(stacks.get(key));
                    tabStacks.put(key, stack);
                }
            }
        }
        ActionBar.Tab tabDays = actionBar.newTab().setTag(TabType.DAYS);
        ActionBar.Tab tabMyangenda = actionBar.newTab().setTag(TabType.MYAGENDA);
        tabDays.setText(getString(R.string.agenda_tabs_view_button_days));
        tabMyangenda.setText(getString(R.string.agenda_tabs_view_button_myagenda));

        tabDays.setTabListener(new TabSelectionListener());
        tabMyangenda.setTabListener(new TabSelectionListener());
        // The first tab added becomes selected, which runs onTabSelected for DAYS and builds its
        // root.
        actionBar.addTab(tabDays);
        actionBar.addTab(tabMyangenda);
        // Posted, not run directly, so the first refresh runs on the main looper after onCreate
        // returns.
        refreshHandler.post(refreshRunnable );

        Congress congressData = getCongressParams().getCongress();
        if ( congressData.getParams()!=null ) {
            Map<String, String> params = congressData.getParams();
            // Applies only when the "b2match" param is exactly "true". Without a stored account,
            // B2MatchAccountDialog is opened with the congress name and id. Otherwise
            // AccountSyncTask syncs the account in the background.
            if ( params.containsKey("b2match") && params.get("b2match").equals("true") ) {
                if ( !AccountUtils.hasB2MatchAccount(getApplicationContext(), congressData.getName() ) ) {
                    Intent accountIntent = new Intent(getApplicationContext(), B2MatchAccountDialog.class);
                    accountIntent.putExtra("cName", congressData.getName());
                    accountIntent.putExtra( CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                    startActivity(accountIntent);
                } else {
                    new AccountSyncTask( getCongressParams(), congressData.getName(), getApplicationContext() ).execute();
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        // Custom apps inflate a different menu resource. Returning true always shows the menu.
        if ( ! getCongressParams().isCustomApp() ) {
            inflater.inflate(R.menu.main_app_menu_switch, menu);
        } else {
            inflater.inflate(R.menu.custom_app_menu_switch, menu);
        }

        return true;
    }

	@Override
    protected void onDestroy() {
    	AppLog.debug( AgendaSherlockFragmentActivity.class.getName(),": onDestroy");
        // Removing the pending callback stops the refresh loop from posting again after
        // destruction.
        refreshHandler.removeCallbacks( refreshRunnable );
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open drawer takes the back press first and is closed.
            if (this.drawerLayout != null) {
                if (this.drawerLayout.isDrawerOpen(this.drawerMenu) & this.drawerMenu != null) {
                    this.drawerLayout.closeDrawer(this.drawerMenu);
                    return true;
                }
            }
            // Tab stacks are used only when the fragment manager's back stack is empty. Otherwise back is left
            // to super.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (tabStacks != null) {
                    ActionBar.Tab tab = getSupportActionBar().getSelectedTab();

                    Stack<String> stack = tabStacks.get(tab.getTag());
                    // A stack of 0 or 1 entries is at its root, so the double press applies. The
                    // first press sets backPressedOnce and shows a toast. The second cancels
                    // notifications, sets isExiting to end the refresh loop and finishes.
                    // onResume, tab changes and replaceFragment reset the flag.
                    if (stack.size() < 2) {
                        if (backPressedOnce) {
                            isExiting = true;
                            notificationManager.cancelAll();
                            finish();
                        } else {
                            backPressedOnce = true;
                            Toast.makeText(this, R.string.press_back_again_to_exit,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Example: [root, detail] pops detail, removes that fragment, attaches
                        // root again and commits in one transaction.
                        String st = stack.pop();
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment currentFrag = getSupportFragmentManager().findFragmentByTag(st);
                        if (currentFrag != null)
                            ft.remove(currentFrag);
                        hideTopFragment(stack, ft);
                        ft.commitAllowingStateLoss();
                    }
                    return true;
                }
                else {
                    // Without tab stacks, the same double-press exit applies, and back is always
                    // consumed.
                    if (backPressedOnce) {
                        isExiting = true;
                        notificationManager.cancelAll();
                        finish();
                    } else {
                        backPressedOnce = true;
                        Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT)
                                .show();
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // The result from super is ignored, and true is always returned, even for unmatched items.
        super.onOptionsItemSelected(item);

        switch ( item.getItemId() ) {
            case R.id.menuAbout:
                Intent inx = new Intent(getApplicationContext(), AboutView.class);
                startActivity(inx);
                break;
            case R.id.menuCheckUpdate:
                Toast.makeText(getApplicationContext(), getString(R.string.update_checking_updates),
                        Toast.LENGTH_SHORT).show();
                // A manual check runs the inherited performUpdate and also checks congress info
                // again with startInfoCheck.
                performUpdate();
                startInfoCheck();
                break;
            case R.id.menuCongresses:
                Intent inx3 = new Intent(getApplicationContext(), CongressManager.class);
                startActivity(inx3);
                // Switching congresses ends this activity: isExiting stops the refresh loop and
                // notifications are cleared after CongressManager is started.
                this.isExiting = true;
                this.notificationManager.cancelAll();
                this.finish();
                break;
            case R.id.menuSettings:
                Intent inx4 = new Intent(getApplicationContext(), Preferences.class);
                inx4.putExtra( CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(inx4);
                break;
            case R.id.menuLicences:
                    // The string fields of R.string are passed by reflection so the library screen
                    // can read its texts from app resources.
                    new LibsBuilder().withAboutIconShown(true).withAboutVersionShown(true)
                            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                            .withFields(R.string.class.getFields()).start(this);
                break;
            case R.id.menuCongressInfo:
                Intent inx6 = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                inx6.putExtra( CongressMainActivity.CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(inx6);
                break;
            case R.id.menuRateApp:
                // ActivityNotFoundException is thrown when no app can handle the view intent. It
                // is printed and the menu action ends quietly.
                try {
                    Intent gopStore = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_store_c4me_url)));
                    startActivity(gopStore);
                } catch ( ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any Throwable during restore is recorded with Crashlytics and swallowed, so the activity
        // keeps running with whatever state it has.
        try {
            super.onRestoreInstanceState(savedInstanceState);
            if (tabStacks != null) {
                // The saved tab index defaults to 0 and is selected only when it differs from the
                // current one, so the tab listener does not run again needlessly.
                int storedTab = savedInstanceState.getInt("tab", 0);
                if (storedTab != getSupportActionBar().getSelectedNavigationIndex()) {
                    getSupportActionBar().setSelectedNavigationItem(storedTab);
                }
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException( t );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        backPressedOnce = false;
        // Rebuilds the options menu on each resume.
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when tabStacks exists, which matches the null check in onCreate. The enum
        // keys, HashMap and Stack are all Serializable.
        if (tabStacks != null) {
            outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
            outState.putSerializable("stacks", tabStacks);
        }
    }


    @Override
    public void replaceFragment(int id, Fragment fragment, Integer backType, String title) {
        backPressedOnce = false;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        int containerId = R.id.agenda_details_fragment;
        FrameLayout details = (FrameLayout) findViewById(R.id.agenda_details_fragment);

        // Single-pane with stacks: the fragment is pushed onto the current tab's stack, with the
        // old top detached behind it. Otherwise it replaces the details pane in two-pane mode, or
        // tabcontent when there are no stacks.
        if (tabStacks != null && details == null) {
            replaceTabFragment(fragment);
        } else {
            if (details != null) {
                detailsEmptyText = (TextView) findViewById(R.id.detailsemptytext);
                detailsEmptyText.setVisibility(View.GONE);
                
            } else
                containerId = android.R.id.tabcontent;

            String name = null;
            // The "Child" name is given only to fragments that are neither EmptyStateFragment nor
            // BaseFragment. Only those calls add the transaction to the back stack.
            if (!(fragment instanceof EmptyStateFragment) &&
                    !(fragment instanceof BaseFragment)) {
                name = "Child";
            }
            ft.replace(containerId, fragment);

            // backType is applied only when non-null. openChat passes 0.
            if (backType != null)
                ft.setTransition(backType);
            // Example: a BaseFragment in two-pane mode replaces the details pane with no back
            // stack entry, so back is still handled by the tab stacks in onKeyDown.
            if (name != null)
                ft.addToBackStack(name);

            ft.commitAllowingStateLoss();
            // Runs the commit at once, so the fragment is in place when this method returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

}
