/*
 * Base activity for a conference screen. It resolves the current congress from preferences and
 * intent extras, and in onCreate it checks the congress database to decide which sections exist. A
 * subclass then calls setupDrawer, which builds the navigation drawer from those flags. Background
 * checks and update callbacks never touch views; they post codes to messageHandler, which runs on
 * the main thread. Updates take two steps: performUpdate asks whether newer data exists, and a yes
 * leads to updateIfNeeded. Broadcast alerts either start that check or replace this screen. QR
 * results pass through onActivityResult, parseBarcodeXml and addBarcode.
 */
package pl.bramevex.myconf.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.activities.BarcodeResultView;
import pl.bramevex.myconf.activities.BcardsFragmentActivity;
import pl.bramevex.myconf.activities.CongressDescriptionListView;
import pl.bramevex.myconf.activities.CongressManager;
import pl.bramevex.myconf.activities.ExhibitionSherlockFragmentActivity;
import pl.bramevex.myconf.activities.ExternalSurveysActivity;
import pl.bramevex.myconf.activities.FloorplansGalleryBrowserActivity;
import pl.bramevex.myconf.activities.HotelsFragmentActivity;
import pl.bramevex.myconf.activities.InboxSherlockFragmentActivity;
import pl.bramevex.myconf.activities.InfoFragmentActivity;
import pl.bramevex.myconf.activities.MyProgressDialog;
import pl.bramevex.myconf.activities.NewsSherlockFragmentActivity;
import pl.bramevex.myconf.activities.NotesFragmentActivity;
import pl.bramevex.myconf.activities.SearchSherlockFragmentActivity;
import pl.bramevex.myconf.activities.SocialsActivity;
import pl.bramevex.myconf.activities.SpeakersSherlockFragmentActivity;
import pl.bramevex.myconf.activities.SponsorsSherlockFragmentActivity;
import pl.bramevex.myconf.activities.StreamsSherlockFragmentActivity;
import pl.bramevex.myconf.activities.SurveysActivity;
import pl.bramevex.myconf.activities.VenueSherlockFragmentActivity;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.businesscards.BusinessCardStore;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.drawer.DrawerAdapter;
import pl.bramevex.myconf.drawer.DrawerTabConfig;
import pl.bramevex.myconf.drawer.DrawerTabItem;
import pl.bramevex.myconf.exhibition.db.StandQueries;
import pl.bramevex.myconf.fragments.AgendaFragment;
import pl.bramevex.myconf.fragments.DaysFragment;
import pl.bramevex.myconf.fragments.ExhibitionsFragment;
import pl.bramevex.myconf.fragments.HotelsFragment;
import pl.bramevex.myconf.fragments.InfoFragment;
import pl.bramevex.myconf.fragments.NewsFragment;
import pl.bramevex.myconf.fragments.SpeakersListFragment;
import pl.bramevex.myconf.fragments.VenueFragment;
import pl.bramevex.myconf.gson.model.surveys.Survey;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.news.NewsRepository;
import pl.bramevex.myconf.ratings.RateStats;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.socials.AgendaUpdateChecker;
import pl.bramevex.myconf.socials.SocialsConfig;
import pl.bramevex.myconf.socials.surveys.ExternalSurveysListener;
import pl.bramevex.myconf.socials.surveys.SurveyNotificationTask;
import pl.bramevex.myconf.socials.surveys.SurveyNotifier;
import pl.bramevex.myconf.speakers.db.SpeakerQueries;
import pl.bramevex.myconf.sponsors.db.SponsorQueries;
import pl.bramevex.myconf.streams.db.StreamRepository;
import pl.bramevex.myconf.sync.CheckUpdateTask;
import pl.bramevex.myconf.sync.CongressRepository;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.sync.NotificationHelper;
import pl.bramevex.myconf.sync.SyncException;
import pl.bramevex.myconf.sync.UpdateService;
import pl.bramevex.myconf.sync.VersionException;
import pl.bramevex.myconf.tabs.db.TabConfigQueries;
import pl.bramevex.myconf.venue.db.VenueQueries;
import pl.bramevex.pncwa2021.R;

public class CongressMainActivity extends AppCompatActivity implements CongressProvider,
		ExternalSurveysListener {

	/**
	 * Intent extra keys read by getCongressParams; when present they override the congress id and
	 * dedicated flag stored in the current_congress preferences.
	 */
	public static String CURRENT_CONGRESS_EXTRA = "CURRENT_CONGRESS_KEY";
	public static String CURRENT_CONGRESS_CUSTOM_EXTRA = "CURRENT_CONGRESS_CUSTOM_KEY";
	
	/**
	 * Broadcast action that MainNotificationReceiver answers with performUpdate; it is also the
	 * action attached to the update notification posted for MESSAGE_SHOW_NOTIFICATION.
	 */
	private static String UPDATE_NOTIFICATION_ACTION = "pl.bramevex.myconf.UPDATE_NOTIFICATION";

	/**
	 * Alert actions registered in onCreate; for the three alert actions the receiver swaps this
	 * screen for the matching surveys or socials activity, forwarding the notifiedList extra.
	 */
	public static String SURVEYS_ALERT_ACTION = "pl.bramevex.myconf.SURVEYS_ALERT";
	public static String EXT_SURVEYS_ALERT_ACTION = "pl.bramevex.myconf.EXT_SURVEYS_ALERT";
	public static String SOCIAL_MEETINGS_ALERT_ACTION = "pl.bramevex.myconf.SOCIAL_MEETINGS_ALERT";
	public static String GENERAL_INFO_ACTION = "pl.bramevex.myconf.GENERAL_INFO";

	/**
	 * drawerLayout and drawerMenu are assigned in setupDrawer and stay null until it runs;
	 * notificationManager is set in onCreate.
	 */
	protected DrawerLayout drawerLayout;
	protected RelativeLayout drawerMenu;
	protected NotificationManager notificationManager;

	/*Parts of our interface
	 * we can refer to in code*/
	private ListView drawerList;
	/**
	 * Both null until setupDrawer runs, which is what the null checks in MESSAGE_SURVEYS_IN_MENU
	 * and onSurveysLoaded test for.
	 */
	private DrawerAdapter drawerAdapter;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Items shown in the navigation drawer.
	 * */
	private ArrayList<DrawerTabItem> tabItems;

	/**
	 * Registered once per action in onCreate and unregistered once in onDestroy; a single
	 * unregisterReceiver call removes every filter registered for this receiver.
	 */
	private MainNotificationReceiver alertReceiver;

	/**
	 * Content of the last scanned QR code
	 */
	private static String lastScanResult = "";

	/**
	 * Values extracted from a scanned QR payload by parseBarcodeXml; info stays null when the
	 * payload has no info element.
	 */
	public class BarcodeInfo {
		public int congressId;
		public int standId;
		public String info;
	}

	/**
	 * Known congresses, keyed by id.
	 **/

	private Hashtable<Integer, Congress> congressCache;

	/**
	 * Title and message of the update notification.
	 */
	private String notificationTitle;
	private String notificationMessage;

	// Tab ids
	private final int agendaTabId = 1;
	/**
	 * Tab ids passed to DrawerTabItem; setupDrawer adds tabs in ascending id order, using 0 for
	 * search, these constants for 1 to 8 and literal numbers 9 to 17 after them.
	 */
	private final int infoTabId = 2;
	private final int venueTabId = 3;
	private final int floorplansTabId = 4;
	private final int hotelsTabId = 5;
	private final int inboxTabId = 6;
	protected final int notesTabId = 7;
	private final int speakersTabId = 8;
	
	public boolean reloadRequested = false;

	protected boolean updateRequested = false;

	protected boolean returningToCongresses = false;
	// Set by a first back press; a second one while it is set leaves the app.
	protected boolean backPressedOnce = false;
	// Set when the screen is being closed, so its repeating tasks stop.
	protected boolean isExiting = false;
	// There is no code scanner in the app, so the menus without the scan entry are used.
	protected boolean scanEnabled = false;

	/* Is the activity active - used to trigger notifications */
	protected boolean isResumed;

	/* Is the database update running? */
	protected boolean dbUpdateRunning = false;

	/**
	 * Section flags read by setupDrawer to decide which tabs to add. The initial values hold only
	 * until onCreate overwrites every one of them except hasBcards, which setupDrawer sets itself.
	 */
	protected boolean hasCamera = true;
	private boolean hasSurveys = true;
	private boolean hasExternalSurveys = false;
	private boolean hasSocials = true;
	private boolean hasHotels = false;
	private boolean hasNews = true;
	private boolean hasPartners = true;
	private boolean hasSpeakers = true;
	private boolean hasFloorplans = true;
	private boolean hasInfo = true;
	protected boolean hasBcards = false;
	private boolean hasStreams;
	private boolean hasExhibition;

	private ActionBar actionBar;

	/**
	 * Last crouton built for MESSAGE_NO_MORE_UPDATE; the close icon of the rate view hides this
	 * one.
	 */
	private Crouton croutonHandle;

	/**
	 * Runs on a background thread started by startInfoCheck. It refreshes hasSocials, and when
	 * socials are on it asks the main thread, through MESSAGE_SURVEYS_IN_MENU, to add any missing
	 * drawer tabs, then posts active-survey notifications.
	 */
	private Runnable checkSocialsTask = new Runnable() {

		@Override
		public void run() {
			// Social meetings check...
			hasSocials = SocialsConfig.refreshSocialsEnabled(getApplicationContext(),
					getCongressParams().getCongressId());

			if (hasSocials) {

				try {
					// Message.obtain binds the message to messageHandler, so sendToTarget delivers
					// it on the main thread where the drawer adapter may be touched.
					Message msg = Message
							.obtain(messageHandler, MESSAGE_SURVEYS_IN_MENU);
					msg.sendToTarget();
				}
				catch (NullPointerException e) {
					AppLog.error(getClass()
							.getSimpleName(), e.getMessage());
				}
				SocialsConfig.notifyActiveSurveys(getApplicationContext(),
						notificationManager, getCongressParams().getCongressId());
			}
		}

	};

	/**
	 * Background check for new survey messages, started by startInfoCheck alongside
	 * checkSocialsTask; both may post MESSAGE_SURVEYS_IN_MENU, and the handler's containsTab check
	 * keeps a second post from adding a duplicate tab.
	 */
	private Runnable checkSurveyMessagesTask = new Runnable() {

		@Override
		public void run() {
			// Surveys alert check...
			boolean hasSurveys = AgendaUpdateChecker.checkForNew(getApplicationContext(),
					getCongressParams().getCongressId());
			// The local variable shadows the field, so its value is copied here; the handler reads
			// the field when deciding whether to add the surveys tab.
			CongressMainActivity.this.hasSurveys = hasSurveys;
			if (hasSurveys) {

				try {
					Message msg = Message
							.obtain(messageHandler, MESSAGE_SURVEYS_IN_MENU);
					msg.sendToTarget();
				}
				catch (NullPointerException e) {
					AppLog.error(getClass()
							.getSimpleName(), e.getMessage());
				}
				AgendaUpdateChecker.showNotification(getApplicationContext(),
						notificationManager, getCongressParams().getCongressId());
			}
		}

	};

	/**
	 * Run in a background thread by startDatabaseUpdate().
	 */

	private Runnable updateDatabaseTask = new Runnable() {

		@Override
		public void run() {
			// Recomputes rating stats for the current congress off the main thread; nothing is
			// posted back when it finishes.
			RateStats.update(getApplicationContext(), getCongressParams());
		}

	};

	/**
	 * Receives the outcome of updateIfNeeded; only failure is reported, as MESSAGE_UPDATE_ERROR,
	 * while the done toast comes from updateProgressListener status -3.
	 */
	private UpdateService.CongressActions updateListener = new UpdateService.CongressActions() {

		@Override
		public void onUpdateFailed(Congress congress) {
			// Update failed
			Message msg = messageHandler.obtainMessage();
			msg.what = MESSAGE_UPDATE_ERROR;
			messageHandler.sendMessage(msg);
		}

		@Override
		public void onUpdateFinished(boolean isRateWorking, Date rateStart, Congress congress) {
		}
	};

	/**
	 * Maps update status codes to handler messages: -1 opens the progress dialog through
	 * MESSAGE_UPDATE_UNKNOWN_ERROR, -2 dismisses it, -3 marks the update done. Any other status
	 * leaves the obtained message unsent.
	 */
	private UpdateService.CheckListener updateProgressListener = new UpdateService.CheckListener() {

		@Override
		public void onStatusChanged(int status, Congress congress) {
			Message msg = messageHandler.obtainMessage();
			switch (status) {
				case -1:
					msg.what = MESSAGE_UPDATE_UNKNOWN_ERROR;
					messageHandler.sendMessage(msg);
					break;
				case -2:
					msg.what = MESSAGE_DISMISS_DIALOG;
					messageHandler.sendMessage(msg);
					break;
				case -3:
					msg.what = MESSAGE_UPDATE_DONE;
					messageHandler.sendMessage(msg);
					break;
			}

		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and every case below runs there; background tasks and listeners
	 * reach the UI only through this handler.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// This is the application tab number == list element number (selected)
			int tabNumber = 0;

			switch (msg.what) {

				case MESSAGE_UPDATE:
					// Newer data is available on the server
					CongressRepository client = createUpdateClient();

					try {
						// Starts the actual download; progress comes back through
						// updateProgressListener and failure through updateListener, while a
						// thrown SyncException is turned into MESSAGE_UPDATE_ERROR right here.
						client.updateIfNeeded(getApplicationContext(),
								updateProgressListener, updateListener, null, false);
					}
					catch (SyncException e) {
						e.printStackTrace();
						msg = messageHandler.obtainMessage();
						msg.what = MESSAGE_UPDATE_ERROR;
						messageHandler.sendMessage(msg);
					}

					break;

				// Reached when checkForUpdate found nothing newer; after the toast this is the
				// point where the rating crouton may be offered.
				case MESSAGE_NO_MORE_UPDATE:

					Toast.makeText(getApplicationContext(),
							getString(R.string.update_got_newest),
							Toast.LENGTH_SHORT).show();

					/**
					 * Ask user to rate application when
					 * performing manual update.
					 * */
					if (!AccountUtils.wasRatePromptHandled(getApplicationContext())
							&& !getCongressParams().isCustomApp()) {
						// The crouton shows for 3000 ms; custom-branded apps never get this prompt
						// here, and it is skipped once AccountUtils records the prompt as handled.
						de.keyboardsurfer.android.widget.crouton.Configuration config = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
								.setDuration(3000)
								.build();
						// Uses the custom rate view, so its close icon can hide this instance
						// through croutonHandle.
						Crouton crouton = Crouton.make(CongressMainActivity.this,
								createRateCrouton());
						crouton.setConfiguration(config);
						crouton.setOnClickListener(croutonClickListener);
						croutonHandle = crouton;
						croutonHandle.show();
					}
					break;

				case MESSAGE_ERROR:
					Toast.makeText(getApplicationContext(),
							getString(R.string.update_error),
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_UPDATE_ERROR:
					Toast.makeText(getApplicationContext(),
							getString(R.string.update_error),
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_NO_INTERNET_CONNECTION:
					Toast.makeText(getApplicationContext(),
							getString(R.string.update_no_internet_conn),
							Toast.LENGTH_SHORT).show();
					break;

				case MESSAGE_UPDATE_TIMEOUT:
					Toast.makeText(getApplicationContext(),
							getString(R.string.update_busy_server),
							Toast.LENGTH_SHORT).show();
					break;

				// Status -1 from updateProgressListener arrives here and opens the same progress
				// dialog as MESSAGE_UPDATING_DB.
				case MESSAGE_UPDATE_UNKNOWN_ERROR:
					// Show progress dialog while the database is updated
					Intent intent1 = new Intent(getApplicationContext(),
							MyProgressDialog.class);
					intent1.putExtra("message", getString(R.string.congress_updating_db));
					startActivity(intent1);
					break;
				case MESSAGE_SHOW_NOTIFICATION:

					// The update notification is posted only while this screen is in the
					// foreground and not heading back to the congress list.
					if (!returningToCongresses && isResumed) {

						NotificationHelper
								.showNotification(notificationMessage, notificationTitle,
										notificationMessage, R.drawable.c4me_512,
										CongressMainActivity.class,
										MESSAGE_SHOW_NOTIFICATION,
										getApplicationContext(), notificationManager,
										UPDATE_NOTIFICATION_ACTION,
										null, null, null, null);
					}
					break;

				case MESSAGE_UPDATING_DB:
					// Show progress dialog while the database is updated
					Intent intent2 = new Intent(getApplicationContext(),
							MyProgressDialog.class);
					intent2.putExtra("message", getString(R.string.congress_updating_db));
					startActivity(intent2);
					break;

				case MESSAGE_UPDATE_DONE:
					Context context = getApplicationContext();
					// Views have to reload their data
					AgendaFragment.needsReload = true;
					NewsFragment.needsReload = true;
					VenueFragment.needsReload = true;
					InfoFragment.needsReload = true;
					HotelsFragment.needsReload = true;
					// ExhibitionsFragment uses reloadPending rather than needsReload; all of these
					// flags are static, so they apply to every instance of each fragment class.
					ExhibitionsFragment.reloadPending = true;
					DaysFragment.needsReload = true;
					SpeakersListFragment.needsReload = true;

					// dismiss progress dialog
					Intent intent = new Intent();
					intent.setAction("dismiss_my_dialog");
					sendBroadcast(intent);

					Toast.makeText(context, getString(R.string.update_downloaded),
							Toast.LENGTH_SHORT).show();

					/**
					 * Ask user to rate application when
					 * performing manual update.
					 * */
					if (!AccountUtils.wasRatePromptHandled(getApplicationContext())) {

						// Unlike MESSAGE_NO_MORE_UPDATE, this branch does not check isCustomApp
						// and uses a plain INFO style crouton, whose click still opens the store
						// through croutonClickListener.
						de.keyboardsurfer.android.widget.crouton.Configuration config = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
								.setDuration(3000)
								.build();

						/**
						 * Don't just show plain toast... Present rating
						 * invitation
						 * */
						Crouton.makeText(CongressMainActivity.this,
										getString(R.string.crouton_rate_app),
										Style.INFO)
								.setConfiguration(config)
								.setOnClickListener(croutonClickListener)
								.show();
					}
					break;

				case MESSAGE_DISMISS_DIALOG:
					// dismiss progress dialog
					Intent dismissIntent = new Intent();
					dismissIntent.setAction("dismiss_my_dialog");
					sendBroadcast(dismissIntent);
					break;

				case MESSAGE_SURVEYS_IN_MENU:
					// Each of the three blocks adds its tab only if its flag is set and the drawer
					// exists; before setupDrawer has run, tabItems and drawerAdapter are null and
					// nothing happens.
					if (drawerAdapter != null && tabItems != null && hasSurveys) {
						tabNumber = 14;

						/**
						 * We have to check if given tab is in menu.
						 * If it's not we should add it.
						 */

						DrawerTabItem tabItem = new
								DrawerTabItem(getString(R.string.main_app_tabs_view_button_surveys),
								R.drawable.survey_toolbar_icon_merge,
								SurveysActivity.class, tabNumber);

						// containsTab relies on binary search, so the list must stay sorted in
						// DrawerTabItem's natural order; sorting right after each add keeps that
						// true for the next lookup.
						if (!containsTab(tabItem)) {
							tabItems.add(tabItem);
							Collections.sort(tabItems);
							drawerAdapter
									.notifyDataSetChanged();
						}
					}

					if (drawerAdapter != null && tabItems != null && hasSocials) {
						tabNumber = 16;

						/**
						 * We have to check if given tab is in menu.
						 * If it's not we should add it.
						 */

						DrawerTabItem tabItem = new
								DrawerTabItem(getString(R.string.main_app_tabs_view_button_socials),
								R.drawable.survey_toolbar_icon_merge,
								SocialsActivity.class, tabNumber);

						if (!containsTab(tabItem)) {
							tabItems.add(tabItem);
							Collections.sort(tabItems);
							drawerAdapter
									.notifyDataSetChanged();
						}
					}

					// External surveys use id 15 with the same title as the internal surveys tab,
					// matching the entry setupDrawer creates when the flag is already set.
					if (drawerAdapter != null && tabItems != null && hasExternalSurveys) {
						tabNumber = 15;

						/**
						 * We have to check if given tab is in menu.
						 * If it's not we should add it.
						 */

						DrawerTabItem tabItem = new
								DrawerTabItem(getString(R.string.main_app_tabs_view_button_surveys),
								R.drawable.survey_toolbar_icon_merge,
								ExternalSurveysActivity.class, tabNumber);

						if (!containsTab(tabItem)) {
							tabItems.add(tabItem);
							Collections.sort(tabItems);
							drawerAdapter.notifyDataSetChanged();
						}
					}
					break;

			}
		}
	};

	/**
	 * Marks the rate prompt handled before launching the store page, so the prompt is not offered
	 * again even when no app can open the URL and ActivityNotFoundException is caught.
	 */
	private View.OnClickListener croutonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Remember that the rate prompt was handled
			try {
				AccountUtils.setRatePromptHandled(getApplicationContext());
				Intent goToMarket = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.google_play_store_c4me_url)));
				startActivity(goToMarket);
			}
			catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Second half of performUpdate: an available update becomes MESSAGE_UPDATE, which starts
	 * updateIfNeeded; otherwise MESSAGE_NO_MORE_UPDATE shows the up-to-date toast.
	 */
	private CheckUpdateTask.UpdateListener updateCheckListener = new CheckUpdateTask.UpdateListener() {

		@Override
		public void onUpdateChecked(
				CheckUpdateTask.UpdateResult result) {

			// We should start long task to update data
			// Or we inform user
			Message msg = messageHandler.obtainMessage();

			if (result.isUpdateAvailable()) {
				msg.what = MESSAGE_UPDATE;
			}
			else {
				msg.what = MESSAGE_NO_MORE_UPDATE;
			}

			messageHandler.sendMessage(msg);
		}
	};

	/**
	 * Handler message codes; the protected ones are visible to subclasses. MESSAGE_SURVEYS_IN_MENU
	 * has the value 16, the same number as the socials tab id, but the two are used independently.
	 */
	private static final int MESSAGE_UPDATE = 1;
	private static final int MESSAGE_NO_MORE_UPDATE = 2;
	private static final int MESSAGE_ERROR = 3;
	private static final int MESSAGE_UPDATE_ERROR = 4;
	private static final int MESSAGE_UPDATING_DB = 5;
	private static final int MESSAGE_UPDATE_TIMEOUT = 6;

	private static final int MESSAGE_NO_INTERNET_CONNECTION = 8;
	protected static final int MESSAGE_SHOW_NOTIFICATION = 10;
	protected static final int MESSAGE_UPDATE_UNKNOWN_ERROR = 11;
	protected static final int MESSAGE_UPDATE_DONE = 12;
	protected static final int MESSAGE_DISMISS_DIALOG = 13;
	private static final int MESSAGE_SURVEYS_IN_MENU = 16;

	/**
	 * Builds the custom view for the rate crouton: tapping the text opens the store through
	 * croutonClickListener, while tapping the close icon only records the prompt as handled and
	 * hides the crouton held in croutonHandle.
	 */
	private View createRateCrouton() {

		// Inflate your view
		View view = getLayoutInflater().inflate(R.layout.rate_crouton, null);
		ImageView imageButton = (ImageView) view
				.findViewById(R.id.rate_crouton_close);

		TextView text = (TextView) view.findViewById(R.id.rate_crouton_text);
		text.setOnClickListener(croutonClickListener);

		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remember that the rate prompt was handled
				AccountUtils.setRatePromptHandled(getApplicationContext());
				if (croutonHandle != null) {
					Crouton.hide(croutonHandle);
				}
			}
		};

		imageButton.setOnClickListener(ocl);

		return view;
	}

	/**
	 * Builds a new ChannelConfig on every call. The congress id comes from the intent extra if
	 * present, else from the current_congress preferences, else -1; for example, prefs holding 5
	 * and an intent carrying 8 give congress 8. congressCache is loaded once per activity
	 * instance, so congresses stored later are not seen, and an id absent from the cache leaves
	 * congress null so getId throws NullPointerException.
	 */
	@Override
	public ChannelConfig getCongressParams() {
		Context context = getApplicationContext();
		boolean dedicated = false;
		SharedPreferences preferences = context.getSharedPreferences("current_congress",
				Context.MODE_PRIVATE);
		int congressId = -1;
		if (preferences != null) {
			congressId = preferences.getInt("congressId", -1);
			dedicated = preferences.getBoolean("dedicated", false);
		}
		if (congressCache == null) {
			congressCache = AccountUtils.getStoredCongresses(getApplicationContext());
		}
		int currentId = getIntent().getIntExtra(CURRENT_CONGRESS_EXTRA, congressId);
		boolean currentDedicated = getIntent().getBooleanExtra(CURRENT_CONGRESS_CUSTOM_EXTRA,
				dedicated);
		Congress congress = congressCache.get(currentId);
		ChannelConfig params = new ChannelConfig();
		params.setCongressId(congress.getId());
		params.setCongress(congress);
		params.setDedicated(currentDedicated);
		return params;
	}

	/**
	 * drawerToggle is assigned only in setupDrawer; before that the call fails on null and the
	 * exception is dropped, the same reason onPostCreate and onOptionsItemSelected wrap their
	 * toggle calls.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try { drawerToggle.onConfigurationChanged(newConfig); }
		catch (Exception e) {

		}
	}

	/**
	 * Registers receivers and computes the section flags but does not build the drawer;
	 * setupDrawer reads the has* flags set here, so it has to run after this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.actionbar_primaryDark));
		}

		actionBar = super.getSupportActionBar();

		Context context = getApplicationContext();

		PackageManager packageManager = context.getPackageManager();

		/*
		 * Register for update notifications and for survey,
		 * external survey, social meeting and general info alerts.
		 * */
		alertReceiver = new MainNotificationReceiver(getClass());
		// RECEIVER_NOT_EXPORTED limits these registrations to broadcasts sent from within this
		// app.
		registerReceiver(alertReceiver, new IntentFilter(UPDATE_NOTIFICATION_ACTION), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(alertReceiver, new IntentFilter(
				SURVEYS_ALERT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(alertReceiver, new IntentFilter(
				EXT_SURVEYS_ALERT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(alertReceiver, new IntentFilter(
				SOCIAL_MEETINGS_ALERT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(alertReceiver, new IntentFilter(
				GENERAL_INFO_ACTION), Context.RECEIVER_NOT_EXPORTED);

		notificationTitle = getString(R.string.update_notification_title);
		notificationMessage = getString(R.string.update_notification_message);

		notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		/**
		 * Check which sections the current congress provides.
		 */

		ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(getCongressParams()
				.getCongress()
				.getDatabaseName()).readLock();
		// The read lock for this database name is held across every query below and released only
		// after close, so a thread holding the write lock for the same name cannot run during the
		// check.
		readLock.lock();

		CongressDatabase database = CongressDatabase.getInstance(context,
				getCongressParams()
						.getCongress()
						.getDatabaseName());

		SQLiteDatabase db = database.getDatabase();
		hasStreams = StreamRepository.hasStreams(context, db);
		hasExhibition = StandQueries.hasStands(context, getCongressParams()
				.getCongress()
				.getConferenceId(), db);
		hasFloorplans = VenueQueries
				.hasFloorplans(context, getCongressParams()
						.getCongress()
						.getConferenceId(), db);
		hasPartners = SponsorQueries
				.hasSponsors(context, getCongressParams()
						.getCongress()
						.getConferenceId(), db);
		hasSpeakers = SpeakerQueries
				.hasSpeakers(context, getCongressParams()
						.getCongress()
						.getConferenceId(), db);
		// News counts as present when hasNews reports it or when the repository returns any
		// non-null result.
		hasNews = NewsRepository
				.hasNews(context, getCongressParams()
						.getCongress()
						.getConferenceId(), db) ||
				NewsRepository.getInstance()
						.getNews(context, getCongressParams()
								.getCongress()
								.getConferenceId(), db) != null;
		hasInfo = VenueQueries
				.hasInfo(context, getCongressParams()
						.getCongress()
						.getConferenceId(), db);
		// Hotels are detected as venue places of type hotel.
		hasHotels = VenueQueries
				.hasPlacesOfType(context, "hotel", getCongressParams()
						.getCongress()
						.getConferenceId(), db);

		hasCamera = packageManager
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		/**
		 * Flags for the surveys and socials menu items.
		 */

		int congressId = getCongressParams().getCongressId();
		hasSurveys = AgendaUpdateChecker.isAvailable(
				getApplicationContext(), congressId);
		hasSocials = SocialsConfig.isSocialsEnabled(getApplicationContext(),
				congressId);

		// Let's see if we should display external surveys menu item...
		List<Survey> surveyList = SurveyNotifier.getInstance()
				.getSurveys(getApplicationContext(), congressId);

		// External surveys cached earlier by SurveyNotifier turn the tab on at start;
		// onSurveysLoaded can turn the flag on later and onNoExternalSurveys off.
		if (surveyList != null && !surveyList.isEmpty()) {
			hasExternalSurveys = true;
		}
		else {
			hasExternalSurveys = false;
		}

		// The database is closed before the lock is released, keeping close inside the locked
		// section.
		database.close();
		readLock.unlock();
	}

	@Override
	protected void onDestroy() {
		/**
		 * Cancel all croutons when leaving the activity.
		 * */
		Crouton.clearCroutonsForActivity(this);

		// Covers the case where onCreate stopped before the receiver was assigned.
		if (alertReceiver != null) {
			unregisterReceiver(alertReceiver);
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Only the drawer toggle consumes menu items here; every other item returns false
			// without calling super.
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		catch (Exception e) {}
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try { drawerToggle.syncState(); }
		catch (Exception e) {}
	}

	/**
	 * Dialog id 111 shows the last QR scan; parsing runs again on each preparation, so the text
	 * reflects lastScanResult at that moment.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Show the last scan result
		if (id == 111) {
			BarcodeInfo info = parseBarcodeXml(lastScanResult);
			if (info != null) {
				((AlertDialog) dialog).setMessage(
						info.congressId + " " + info.standId + " " + info.info);
			}
			else {
				((AlertDialog) dialog).setMessage(
						getString(R.string.qr_unsupported));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each call starts a new thread; calls do not wait for a previous run to finish.
	 */
	protected void startDatabaseUpdate() {
		Thread updateThread = new Thread(updateDatabaseTask);
		updateThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// QR code scan
		if (requestCode == 112) {
			// Request codes: 112 is the QR scan, 113 the BarcodeResultView confirmation started
			// below, 114 a request to run updateIfNeeded again.
			if (resultCode == Activity.RESULT_OK) {
				// Kept in the static field so onPrepareDialog can show it later;
				// SCAN_RESULT_FORMAT on the next line is read and discarded.
				lastScanResult = intent.getStringExtra("SCAN_RESULT");
				intent.getStringExtra("SCAN_RESULT_FORMAT");
				BarcodeInfo info = parseBarcodeXml(lastScanResult);
				if (info != null) {
					// Now fill up barcodes table
					Intent intent2 = new Intent(getApplicationContext(),
							BarcodeResultView.class);
					intent2.putExtra("stand_id", info.standId);
					intent2.putExtra(CURRENT_CONGRESS_EXTRA,
							getCongressParams()
									.getCongressId());
					// The stand id goes out here and comes back in the result intent, so a
					// confirmation that does not return RESULT_OK records nothing.
					startActivityForResult(intent2,
							113);
				}
				else {
					Toast.makeText(CongressMainActivity.this,
							getString(R.string.qr_unsupported), Toast.LENGTH_SHORT)
							.show();
				}

			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				// Handle cancel

				AppLog.debug(
						AgendaSherlockFragmentActivity.class
								.getSimpleName(),
						"Handle cancel");
			}

		}

		// Barcode result view
		if (requestCode == 113) {
			if (resultCode == Activity.RESULT_OK) {
				int standId = intent.getIntExtra("stand_id", -1);

				// -1 is the getIntExtra default, meaning the result carried no stand id.
				if (standId != -1) {
					if (addBarcode(standId)) {
						Toast.makeText(CongressMainActivity.this,
								getString(R.string.barcode_added),
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(CongressMainActivity.this,
								getString(R.string.barcode_already_added),
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		}

		/**
		 * Let's update database again
		 * */

		if (requestCode == 114) {
			if (resultCode == Activity.RESULT_OK) {
				// Skips the check step of performUpdate and goes straight to updateIfNeeded.
				CongressRepository client = createUpdateClient();
				try {
					client.updateIfNeeded(getApplicationContext(),
							updateProgressListener, updateListener, null, false);
				}
				catch (SyncException e) {
					e.printStackTrace();
					Message msg = messageHandler.obtainMessage();
					msg.what = MESSAGE_UPDATE_ERROR;
					messageHandler.sendMessage(msg);
				}

			}
		}

	}

	/**
	 * Returns true when the stand's barcode was added,
	 * false when it was already there.
	 */
	private boolean addBarcode(int standId) {

		// The returned flag decides whether onActivityResult shows barcode_added or
		// barcode_already_added.
		return AgendaRepository
				.addVisitedStand(getCongressParams().getCongressId(),
						standId,
						getApplicationContext());
	}

	/**
	 * The two checks run on separate threads at the same time and report back only by posting
	 * MESSAGE_SURVEYS_IN_MENU.
	 */
	protected void startInfoCheck() {
		Thread checkThr = new Thread(checkSurveyMessagesTask);
		checkThr.start();
		new Thread(checkSocialsTask).start();
	}

	/**
	 * Drawer row 0 opens the congress description without leaving this screen; row n selects
	 * tabItems index n-1, so rows are offset by one from tabItems. Exceptions are logged, not
	 * propagated.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {

				if (position == 0) {
					Intent intent = new Intent(getApplicationContext(),
							CongressDescriptionListView.class);
					intent.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams()
							.getCongressId());
					startActivity(intent);
				}
				else {
					selectTab(position - 1);
				}
			}
			catch (Exception e) {
				AppLog.error(DrawerItemClickListener.class.getCanonicalName(),
						e.getMessage());
			}

		}

	}

	/**
	 * @param position
	 */
	private void selectTab(int position) {
		// Update selected item and title, then close the drawer
		drawerList.setItemChecked(position, true);
		getSupportActionBar().setIcon(
				tabItems.get(position).getIconResId());
		setTitle(tabItems
				.get(position).getTitle());

		drawerLayout.closeDrawer(drawerMenu);

		// Choosing the tab of the screen already shown only closes the drawer. Otherwise the
		// target activity starts without animation with listElemId set to the tabItems index, and
		// this activity finishes so it leaves the back stack.
		if (getClass() != tabItems.get(position).getActivityClass()) {
			Intent intent = new Intent(
					getApplicationContext(),
					tabItems.get(position)
							.getActivityClass());
			intent.putExtra("listElemId", position);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			finish();

		}
	}

	/**
	 * Reads the drawer tab configuration of the current congress.
	 * */
	private DrawerTabConfig buildCongressTabConfig() {

		Context appContext = getApplicationContext();

		// Despite its name this local holds the conference id, which is what loadTabConfig
		// receives.
		int congressId = getCongressParams()
				.getCongress()
				.getConferenceId();

		ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(getCongressParams()
				.getCongress()
				.getDatabaseName()).readLock();
		// Same read-lock pattern as onCreate: lock, query, close, then unlock.
		readLock.lock();

		CongressDatabase singleton = CongressDatabase.getInstance(this,
				getCongressParams()
						.getCongress()
						.getDatabaseName());
		DrawerTabConfig tabConfig =
				TabConfigQueries.loadTabConfig(appContext, congressId, singleton.getDatabase());

		singleton.close();

		readLock.unlock();

		return tabConfig;
	}

	/**
	 * Parse data from QR and build a Barcode record
	 */

	private BarcodeInfo parseBarcodeXml(String result) {
		// Each tag is found by a whole-string regex with DOTALL, so the payload may span lines.
		// For "<congressId>12</congressId><standId>7</standId><info>Hall A</info>" the result is
		// 12, 7 and "Hall A". A missing congressId or standId returns null; a missing info leaves
		// info null. The leading .* is greedy, so a repeated tag yields its last occurrence.
		BarcodeInfo info = new BarcodeInfo();
		Pattern p = Pattern.compile(".*<congressId>([0-9]+)</congressId>.*",
				Pattern.DOTALL);
		Matcher matcher = p.matcher(result);

		if (matcher.matches()) {
			// A digit run beyond int range makes parseInt throw NumberFormatException.
			info.congressId = Integer.parseInt(result.substring(matcher.start(1),
					matcher.end(1)));
		}
		else {
			return null;
		}

		p = Pattern.compile(".*<standId>([0-9]+)</standId>.*",
				Pattern.DOTALL);
		matcher = p.matcher(result);

		if (matcher.matches()) {
			info.standId = Integer.parseInt(result.substring(matcher.start(1),
					matcher.end(1)));
		}
		else {
			return null;
		}

		p = Pattern
				.compile(".*<info>(.+)</info>.*", Pattern.DOTALL);
		matcher = p.matcher(result);

		if (matcher.matches()) {
			info.info = result.substring(matcher.start(1), matcher.end(1));
		}

		return info;
	}

	/**
	 * Returns the action bar captured in onCreate instead of asking AppCompat again, so it is null
	 * if called before onCreate.
	 */
	public ActionBar getSupportActionBar() {
		return actionBar;
	}

	/**
	 * Each call builds a new repository from the current congress and the delta3_servers list;
	 * none is reused between update checks.
	 */
	protected CongressRepository createUpdateClient() {
		Context appContext = getApplicationContext();
		String[] servers = appContext.getResources()
				.getStringArray(R.array.delta3_servers);
		CongressRepository client = new CongressRepository(
				getCongressParams()
						.getCongress(), servers);

		return client;
	}

	@Override
	public void onNoExternalSurveys() {
		AppLog.debug("SherlockFragmentActivityMy",
				"There are no ext-surveys for this conference");
		// Only clears the flag; a tab already in the drawer is not removed.
		hasExternalSurveys = false;
	}

	@Override
	public void onSurveysLoaded(List<Survey> surveys) {
		// The flag is set before the message is posted because the handler reads
		// hasExternalSurveys when deciding whether to add the tab.
		hasExternalSurveys = true;
		int congressId = getCongressParams().getCongressId();
		SurveyNotifier.getInstance().saveSurveys(getApplicationContext(),
				congressId, surveys);

		SurveyNotificationTask.create(congressId,
				getApplicationContext(), notificationManager).execute();

		if (tabItems != null && drawerAdapter != null) {
			try {
				Message msg = Message
						.obtain(messageHandler, MESSAGE_SURVEYS_IN_MENU);
				msg.sendToTarget();
			}
			catch (NullPointerException e) {
				AppLog.error(getClass().getSimpleName(), e.getMessage());
			}
		}

	}

	/**
	 * Only checks for an update. The result comes back through updateCheckListener as MESSAGE_UPDATE or
	 * MESSAGE_NO_MORE_UPDATE. A VersionException shows the generic error toast.
	 */
	protected void performUpdate() {
		CongressRepository client = createUpdateClient();
		try {
			client.checkForUpdate(getApplicationContext(), updateCheckListener);
		}
		catch (VersionException e) {
			e.printStackTrace();
			Message msg = messageHandler.obtainMessage();
			// MESSAGE_ERROR shows the same update_error toast as MESSAGE_UPDATE_ERROR; this path
			// covers a failed check rather than a failed download.
			msg.what = MESSAGE_ERROR;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Uses binary search, so the answer is only right while tabItems is sorted by DrawerTabItem's
	 * compareTo; an item counts as present when compareTo returns 0 for some entry, whatever
	 * equals says.
	 */
	private boolean containsTab(DrawerTabItem tabItem) {

		int searchPos =Collections.binarySearch(tabItems, tabItem);
		if (searchPos >= 0){
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * Call after setContentView with a layout holding drawer_layout, left_drawer and drawer_menu,
	 * and after onCreate has set the flags. Tabs are appended in ascending id order 0 to 17;
	 * search, agenda, venue, inbox and notes are always added, and the conference list tab is left
	 * out for custom apps. Any exception ends setup at that step and is swallowed.
	 */
	protected void setupDrawer(String cTitle, int iconResId) {
		try {
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerList = (ListView) findViewById(R.id.left_drawer);
			drawerMenu = (RelativeLayout) findViewById(R.id.drawer_menu);

			drawerLayout.setDrawerShadow(
					R.drawable.drawer_shadow, GravityCompat.START);
			// Array with our menu items

			tabItems = new ArrayList<>();

			tabItems.add(new DrawerTabItem(
					getString(R.string.main_app_tabs_view_button_search),
					R.drawable.search_toolbar_icon_merge,
					SearchSherlockFragmentActivity.class, 0));

			tabItems.add(new DrawerTabItem(
					getString(R.string.main_app_tabs_view_button_agenda),
					R.drawable.agenda_toolbar_icon_merge,
					AgendaSherlockFragmentActivity.class, agendaTabId));

			if (hasInfo) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_info),
						R.drawable.info_toolbar_icon_merge,
						InfoFragmentActivity.class, infoTabId));
			}

			tabItems.add(new DrawerTabItem(
					getString(R.string.main_app_tabs_view_button_venue),
					R.drawable.venue_toolbar_icon_merge,
					VenueSherlockFragmentActivity.class, venueTabId));

			if (hasFloorplans) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_floorplans),
						R.drawable.ic_floorplans,
						FloorplansGalleryBrowserActivity.class,
						floorplansTabId));
			}

			if (hasHotels) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_hotels),
						R.drawable.accommodation_toolbar_icon_merge,
						HotelsFragmentActivity.class, hotelsTabId));
			}

			tabItems.add(new DrawerTabItem(
					getString(R.string.agenda_tabs_view_button_inbox),
					R.drawable.inbox_toolbar_icon_merge,
					InboxSherlockFragmentActivity.class, inboxTabId));

			tabItems.add(new DrawerTabItem(
					getString(R.string.agenda_tabs_view_button_notes),
					R.drawable.ic_notes,
					NotesFragmentActivity.class, notesTabId));

			if (hasSpeakers) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.agenda_tabs_view_button_speakers),
						R.drawable.people_toolbar_icon_merge,
						SpeakersSherlockFragmentActivity.class,
						speakersTabId));
			}

			if (hasPartners) {
				tabItems.add(
						new DrawerTabItem(
								getString(R.string.main_app_tabs_view_button_partners),
								R.drawable.partners_toolbar_icon_merge,
								SponsorsSherlockFragmentActivity.class,
								9));
			}

			if (hasNews) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_news),
						R.drawable.news_toolbar_icon_merge,
						NewsSherlockFragmentActivity.class, 10));
			}

			if (hasStreams) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_streams),
						R.drawable.livestreams_toolbar_icon_merge,
						StreamsSherlockFragmentActivity.class,
						11));
			}

			if (hasExhibition) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_exhibition),
						R.drawable.exhibition_toolbar_icon_merge,
						ExhibitionSherlockFragmentActivity.class,
						12));
			}

			// Business cards are decided here, not in onCreate, so hasBcards stays false until the
			// drawer is set up.
			hasBcards = BusinessCardStore.isBusinessCardsEnabled(
					getApplicationContext(), getCongressParams());

			if (hasBcards) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_bcards),
						R.drawable.ic_business_cards,
						BcardsFragmentActivity.class, 13));
			}

			if (hasSurveys) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_surveys),
						R.drawable.survey_toolbar_icon_merge,
						SurveysActivity.class, 14));
			}

			if (hasExternalSurveys) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_surveys),
						R.drawable.survey_toolbar_icon_merge,
						ExternalSurveysActivity.class, 15));
			}

			if (hasSocials) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.main_app_tabs_view_button_socials),
						R.drawable.survey_toolbar_icon_merge,
						SocialsActivity.class, 16));
			}

			if (!getCongressParams().isCustomApp()) {
				tabItems.add(new DrawerTabItem(
						getString(R.string.conferences),
						R.drawable.conferences_toolbar_icon_merge,
						CongressManager.class, 17));
			}

			// Set the adapter for the list view
			DrawerTabConfig tabConfig = buildCongressTabConfig();
			// The per-congress tab configuration, read under the database read lock, goes to the
			// adapter together with tabItems.
			drawerAdapter = new DrawerAdapter(
					getLayoutInflater(), tabItems, tabConfig, getApplicationContext());

			drawerList.setAdapter(drawerAdapter);

			// Set the list's click listener
			drawerList.setOnItemClickListener(new DrawerItemClickListener());

			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);

			// Enable ActionBar app icon to behave as action to toggle nav
			// drawer
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setIcon(iconResId);

			setTitle(cTitle);

			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			drawerToggle = new CroutonDrawerToggle(this, drawerLayout,
					R.drawable.ic_drawer,
					R.string.drawer_toggle_open,
					R.string.drawer_toggle_close);

			// setDrawerListener replaces any earlier listener, so the toggle is the one reacting
			// to drawer events.
			drawerLayout.setDrawerListener(drawerToggle);
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Custom implementation of ActionDrawerToggle that
	 * is just able to dismiss croutons.
	 */

	public static class CroutonDrawerToggle extends ActionBarDrawerToggle {

		/**
		 * Kept so croutons can be cleared for the owning activity on each drawer state change.
		 */
		Activity activity;

		public CroutonDrawerToggle(Activity activity,
				DrawerLayout drawerLayout, int drawerImageRes,
				int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout,
					openDrawerContentDescRes, closeDrawerContentDescRes);

			this.activity = activity;
		}

		/**
		 * Clears croutons whenever the drawer starts dragging, settles or becomes idle, so a rate
		 * prompt does not stay over the drawer.
		 */
		@Override
		public void onDrawerStateChanged(int newState) {
			/**
			 * Cancel all croutons when the drawer state changes.
			 * */
			if (activity != null) {
				Crouton.clearCroutonsForActivity(activity);
			}
		}

	}

	private class MainNotificationReceiver extends BroadcastReceiver {

		/**
		 * Runtime class of the activity that registered the receiver (getClass() in onCreate),
		 * compared with the target screen so an alert does not reopen the screen already showing.
		 */
		private Class activityClass;

		public MainNotificationReceiver(Class activityClass) {
			super();
			this.activityClass = activityClass;
		}

		/**
		 * Starts an update check or switches to the activity
		 * matching the received alert.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action != null) {

				// An update alert only checks for newer data; the download still waits for
				// MESSAGE_UPDATE.
				if (action.equals(UPDATE_NOTIFICATION_ACTION)) {
					performUpdate();
				}

				else if (action.equals(SURVEYS_ALERT_ACTION)) {
					/**
					 * If the current activity is not the surveys activity,
					 * open it with the notified surveys and finish this one.
					 */

					if (!activityClass.equals(SurveysActivity.class)) {
						// The notifiedList extra is forwarded unchanged along with the congress
						// id, and this screen finishes so the new one replaces it.
						Intent intentToSend = new Intent(
								getApplicationContext(), SurveysActivity.class);
						intentToSend.putParcelableArrayListExtra("notifiedList",
								intent.getParcelableArrayListExtra("notifiedList"));
						intentToSend.putExtra(CURRENT_CONGRESS_EXTRA,
								getCongressParams().getCongressId());
						intentToSend.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intentToSend);
						finish();
					}
				}
				else if (action.equals(EXT_SURVEYS_ALERT_ACTION)) {
					/**
					 * If the current activity is not the external surveys activity,
					 * open it with the notified surveys and finish this one.
					 */
					if (!activityClass.equals(ExternalSurveysActivity.class)) {
						Intent intentToSend = new Intent(
								getApplicationContext(), ExternalSurveysActivity.class);
						intentToSend.putParcelableArrayListExtra("notifiedList",
								intent.getParcelableArrayListExtra("notifiedList"));
						intentToSend.putExtra(CURRENT_CONGRESS_EXTRA,
								getCongressParams().getCongressId());
						intentToSend.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intentToSend);
						finish();
					}
				}

				else if (action.equals(SOCIAL_MEETINGS_ALERT_ACTION)) {

					/**
					 * If the current activity is not the social meetings activity,
					 * open it with the notified meetings and finish this one.
					 */

					if (!activityClass.equals(SocialsActivity.class)) {
						Intent intentToSend = new Intent(
								getApplicationContext(), SocialsActivity.class);
						intentToSend.putParcelableArrayListExtra("notifiedList",
								intent.getParcelableArrayListExtra("notifiedList"));
						intentToSend.putExtra(CURRENT_CONGRESS_EXTRA,
								getCongressParams().getCongressId());
						intentToSend.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intentToSend);
						finish();
					}
				}
			}
		}

	}
	

}
