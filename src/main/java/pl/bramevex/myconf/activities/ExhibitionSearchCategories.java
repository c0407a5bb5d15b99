/*
 * Shows a search form for exhibition stands. A background thread reads stand names and numbers
 * from the current congress database while holding a read lock, then sends message 1 to uiHandler,
 * which on the main thread attaches them as autocomplete suggestions. The search button or the
 * back key closes the screen by broadcasting either "search_stand", with the trimmed
 * "standName"/"standNo" extras, or "search_cancelled". The congress comes from getCongressParams,
 * which loadDataTask calls off the main thread.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.CongressProvider;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibition.db.StandQueries;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.pncwa2021.R;

public class ExhibitionSearchCategories extends Activity implements
		CongressProvider {

	private AutoCompleteTextView standNameEdit;
	private AutoCompleteTextView standNoEdit;
	private Button searchButton;

	/**
	 * These lists stay null until loadDataTask has run; uiHandler gives no adapter to a field
	 * whose list is still null.
	 */
	private ArrayList<String> standNames;
	private ArrayList<String> standNumbers;
	private ArrayList<String> categoryNames;
	private String standName;
	private String standNo;
	private Context appContext;

	/**
	 * Lazily filled cache of stored congresses keyed by id, loaded on the first getCongressParams
	 * call.
	 */
	private Hashtable<Integer, Congress> congresses;

	private final int searchMode = 1;

	@Override
	public ChannelConfig getCongressParams() {
		// The congress id is resolved in two steps: the "congressId" value in the
		// "current_congress" preferences (default -1), then the intent extra, which wins when
		// present. For example, preferences 7 and extra 12 give 12; with no extra, 7.
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"current_congress", Context.MODE_PRIVATE);
		int id_congress = -1;
		if (sp != null)
			id_congress = sp.getInt("congressId", -1);

		if (congresses == null)
			congresses = AccountUtils.getStoredCongresses(getApplicationContext());
		// The preferences value is passed as the default, so it is used only when the intent
		// carries no CURRENT_CONGRESS_EXTRA.
		id_congress = getIntent().getIntExtra(
				CongressMainActivity.CURRENT_CONGRESS_EXTRA, id_congress);
		Congress congress = congresses.get(id_congress);
		ChannelConfig config = new ChannelConfig();
		config.setCongressId(congress.getId());
		config.setCongress(congress);
		return config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext = this.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exhibition_search_categories);

		// Widens the window to the full screen width, since the title bar was dropped above.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(params);

		// These views are looked up before the loader thread starts, so uiHandler finds them set
		// when its message arrives.
		standNameEdit = (AutoCompleteTextView) findViewById(R.id.exhibition_search_edit_cat_stand_name);
		standNoEdit = (AutoCompleteTextView) findViewById(R.id.exhibition_search_edit_cat_stand_no);
		searchButton = (Button) findViewById(R.id.exhibition_search_cat_button);
		searchButton.setOnClickListener(onSearchClickListener);

		(new Thread(this.loadDataTask)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as a cancelled search: it sends the same "search_cancelled" broadcast as an
		// empty form before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("search_cancelled");
			sendBroadcast(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onSearchClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			standName = standNameEdit.getText().toString();
			standNo = standNoEdit.getText().toString();
			// Input made only of spaces counts as empty, as in the checks below.
			if ((standName != null && standName.trim().length() != 0)
					|| (standNo != null && standNo.trim().length() != 0)) {
				// Only the fields that are not blank become extras, each trimmed; e.g. name "  A12
				// " with a blank number sends just standName="A12".
				Intent intent = new Intent();

				if (standName != null && standName.trim().length() > 0) {
					intent.putExtra("standName",
							standName.trim());
				}

				if (standNo != null && standNo.trim().length() > 0) {
					intent.putExtra("standNo",
							standNo.trim());
				}

				intent.setAction("search_stand");
				sendBroadcast(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setAction("search_cancelled");
				sendBroadcast(intent);
				finish();
			}
		}
	};
	/**
	 * Runs on a worker thread. The read lock from DatabaseLocks is keyed by the database name and
	 * is held across the three queries and the close.
	 */
	private Runnable loadDataTask = new Runnable() {
		public void run() {

			ChannelConfig config = getCongressParams();
			Congress congress = config.getCongress();
			
			ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getDatabaseName()).readLock();
			readLock.lock();
			
			CongressDatabase database = CongressDatabase.getInstance(ExhibitionSearchCategories.this, congress.getDatabaseName());
			SQLiteDatabase connection = database.getDatabase();

			Context context = getApplicationContext();
			standNames = StandQueries.getStandNames(context, connection);
			standNumbers = StandQueries.getStandNumbers(context, connection);
			categoryNames = StandQueries.getCategoryNames(context, connection);
			// The database is closed before the lock is released.
			database.close();
			
			readLock.unlock();
			
			// Message 1 passes control to the main thread, where the loaded lists are bound to the
			// views; no view is touched here.
			Message msg = uiHandler.obtainMessage();
			msg.what = 1;
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is being constructed, so its messages are handled on that
	 * thread's looper rather than on the loader thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (standNames != null) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							appContext, R.layout.c4me_dropdown_elem, standNames);
					standNameEdit.setAdapter(adapter);
				}

				if (standNumbers != null) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							appContext, R.layout.c4me_dropdown_elem,
							standNumbers);
					standNoEdit.setAdapter(adapter);
				}
				break;
			}
		};
	};

}
