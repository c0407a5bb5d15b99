/*
 * Shows a splash screen with an animated logo and a progress bar while app data loads in the
 * background, then opens the next screen. onCreate records the start time. It then starts the
 * background work, or first asks for a keyword through GetKeywordActivity and resumes in
 * onActivityResult. InitTask runs loadAppData off the UI thread, and loadAppData reports its steps
 * through updateProgress, which posts the view changes to the UI thread. When loading ends,
 * onPostExecute reads the stored channel config and opens a congress or the congress list, then
 * finishes the splash.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import pl.bramevex.myconf.common.BaseActivity;
import pl.bramevex.myconf.common.PrefsUtils;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.fragments.CongressListFragment;
import pl.bramevex.myconf.gson.model.stats.DownloadStatsEntry;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.network.NetworkChecker;
import pl.bramevex.myconf.stats.DownloadStatTask;
import pl.bramevex.myconf.stats.PendingStatsTask;
import pl.bramevex.myconf.subscription.SubscriptionManager;
import pl.bramevex.myconf.sync.SyncTask;
import pl.bramevex.pncwa2021.R;

public class SplashScreenView extends BaseActivity {

    private ImageView logoImage;
    private ProgressBar progressBar;

    private Animation logoAnimation;
    private Animation growAnimation;
    private Animation shrinkAnimation;

    private Date startDate;
    private Date loadEndDate;
    /**
     * Set once in onCreate; loadAppData subtracts it from the end time to see how long loading
     * took.
     */
    private long startMillis;
    private long loadEndMillis;

    /**
     * Used only by the offline branch of loadAppData to post a notification about a newer server.
     */
    private NotificationManager notificationManager;

    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts can
     * touch views.
     */
    private Handler handler = new Handler();
    /**
     * Shortest time the splash stays up, in milliseconds; loadAppData sleeps to pad out a shorter
     * load.
     */
    private long minDisplayMillis = 2000;
    /**
     * Last value passed to updateProgress; the posted runnable reads this field when it runs, not
     * the argument it was posted with.
     */
    private int progress;

    /**
     * Loads data on a worker thread, then chooses the next screen on the UI thread with the config
     * it returns.
     */
    private class InitTask extends AsyncTask<Void, Void, ChannelConfig> {

        @Override
        protected ChannelConfig doInBackground(Void... arg0) {

            // Blocks this worker thread, including the padding sleep, so onPostExecute runs no
            // sooner than about minDisplayMillis after onCreate.
            loadAppData();
            return AccountUtils.getChannelConfig(getApplicationContext());
        }

        @Override
        protected void onPostExecute(ChannelConfig config) {
            // When no config is stored, nothing is opened and the splash stays on screen.
            if (config != null) {
                if (config.isCustomApp()) {
                    SyncTask task = new SyncTask(getApplicationContext(), config);
                    task.execute();
                    CongressListFragment.subscribeAndOpen(config, getApplicationContext());

                    // The download is reported at most once, because the flag is set and the
                    // config saved right after the report task is started.
                    if (!config.isDownloadReported()) {
                        DownloadStatsEntry entry = new DownloadStatsEntry.StatsBuilder(getApplicationContext(), config).action("download").congress(config.getCongressId())
                                .server("unknown").build();
                        new DownloadStatTask(getApplicationContext(), entry.getCongress()).execute(new Gson().toJson(entry));
                        config.setDownloadReported(true);
                        AccountUtils.saveChannelConfig(getApplicationContext(), config);
                    }

                    finish();
                } else {
                    // Moves the calendar back 24 * 7 = 168 hours, the cut-off for reopening the
                    // last congress.
                    Calendar aWeekBefore = Calendar.getInstance();
                    aWeekBefore.add(Calendar.HOUR_OF_DAY, -24 * 7);


                    // A congress id of -1 means none was chosen. Example: a last visit 3 days ago
                    // is after the cut-off and reopens that congress, while one 10 days ago falls
                    // through to the congress list.
                    if (config.getCongressId() != -1 && config.getLastVisit().getDate().after(aWeekBefore.getTime())) {
                        CongressListFragment.subscribeAndOpen(config, getApplicationContext());
                    } else {
                        Intent i = new Intent(getApplicationContext(), CongressManager.class);
                        startActivity(i);
                    }

                    finish();
                }
            }
        }

    }

    /**
     * Runs on InitTask's worker thread and moves the bar through 20, 40, 80 and 100.
     */
    private void loadAppData() {
        Context context = getApplicationContext();

        updateProgress(20);

        // Both branches initialise and refresh the data the same way; only the branch for no
        // connection then looks for a newer master server.
        if (NetworkChecker.getInstance().isConnected(context)) {
            AccountUtils.initializeData(context);
            updateProgress(40);

            AccountUtils.refreshData(context);
            updateProgress(80);

            loadEndDate = new Date();
            loadEndMillis = loadEndDate.getTime();

            long loadMillis = loadEndMillis - startMillis;


            // Example: a load that took 500 ms sleeps 1500 ms more, so the splash lasts about 2000
            // ms; a load of 2000 ms or longer does not sleep.
            if (loadMillis < minDisplayMillis) {
                try {
                    Thread.sleep(minDisplayMillis - loadMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AccountUtils.initializeData(context);
            updateProgress(40);
            AccountUtils.refreshData(context);
            updateProgress(80);

            loadEndDate = new Date();
            loadEndMillis = loadEndDate.getTime();

            long loadMillis = loadEndMillis - startMillis;

            if (loadMillis < minDisplayMillis) {
                try {
                    Thread.sleep(minDisplayMillis - loadMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // This second check uses HttpConnector, not NetworkChecker, before picking a server
            // from the resource array.
            if (HttpConnector.isNetworkAvailable(context)) {
                String[] servers = context.getResources().getStringArray(R.array.master_servers);
                String currServer = PrefsUtils.pickMasterServer(servers);
                String lastVersion = PrefsUtils.getSavedServer(context);

                // The notification is shown only when both the saved and the picked server are
                // known and PrefsUtils judges the picked one newer.
                if (lastVersion != null && currServer != null && PrefsUtils.isNewerServer(context, lastVersion, currServer)) {
                    PrefsUtils.showNotification(getString(R.string.new_app_notify_message), getString(R.string.new_app_notify_title), getString(R.string.new_app_notify_flow_message), R.drawable.c4me_512, 2, context, notificationManager);
                }
            }
        }

        // Chat settings are applied after either branch, from the app's private "chat_settings"
        // preferences.
        SharedPreferences chatPrefs = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
        AccountUtils.applyChatSettings(chatPrefs);

        updateProgress(100);
    }

    /**
     * InitTask and the pending-stats task run independently; only InitTask drives the progress bar
     * and navigation.
     */
    private void startBackgroundTasks() {
        InitTask task = new InitTask();
        task.execute();
        new PendingStatsTask(getApplicationContext()).execute();
    }

    /**
     * Safe to call from the worker thread because all view work is posted to the main-thread
     * handler.
     */
    private void updateProgress(int progress) {
        this.progress = progress;

        // Posting at the front of the queue lets progress updates jump ahead of other pending UI
        // messages.
        handler.postAtFrontOfQueue(new Runnable() {


            @Override
            public void run() {
                progressBar.setProgress(SplashScreenView.this.progress);

                ChannelConfig config = AccountUtils.getChannelConfig(getApplicationContext());

                if (config != null) {
                    // The logo swap runs only for a non-custom config and only on the update with
                    // value 40.
                    if (!config.isCustomApp() && SplashScreenView.this.progress == 40) {
                        logoImage.startAnimation(shrinkAnimation);

                        // When the shrink ends, the image is replaced and grown back, so the two
                        // animations play one after the other.
                        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                logoImage.setVisibility(View.GONE);
                                logoImage.setImageResource(R.drawable.pcss_new_white_logo);
                                logoImage.startAnimation(growAnimation);
                                logoImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                        });

                    }

                }
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4298 matches the request code used when GetKeywordActivity is started in onCreate.
        if (requestCode == 4298) {
            if (resultCode == RESULT_OK) {
                startBackgroundTasks();
            } else {
                // Without a confirmed keyword the splash closes and no data is loaded.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dim the background
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Darkens whatever is behind the window by 0.7 while FLAG_DIM_BEHIND is set.
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.splash_screen);

        logoImage = (ImageView) findViewById(R.id.SplashMainImage);

        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_anim);
        shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_to_middle);
        growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);

        logoImage.startAnimation(logoAnimation);

        progressBar = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);


        // Taken before any loading starts, so the minimum display time counts from here.
        startDate = new Date();
        startMillis = startDate.getTime();


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // A selected congress that is still locked needs a keyword first; with no selection, or an
        // unlocked one, loading starts at once.
        Congress congressParams = NetworkChecker.getInstance().getSelectedCongress(getApplicationContext());

        if (congressParams != null) {
            // a keyword has to be entered before the congress can be opened
            if (!SubscriptionManager.getInstance().isUnlocked(getApplicationContext(), congressParams.getId())) {
                Intent i = new Intent(getApplicationContext(),
                        GetKeywordActivity.class);
                i.putExtra("congressId", congressParams.getId());
                startActivityForResult(i, 4298);
            } else {
                startBackgroundTasks();
            }
        } else {
            startBackgroundTasks();
        }

    }


}
