/*
 * Shows the exhibitions of the configured event in a list, plus a button that opens a venue map
 * when the venue has at least one map. Loading runs on a background thread, started from
 * onActivityCreated or from onResume when the static reloadPending flag is set, and in both cases
 * only while no update is in progress. That thread holds the database read lock, fills the shared
 * fields selectedExhibition, hasVenueMap and exhibitions, then sends MSG_LOADED to uiHandler. The
 * handler attaches the adapter, shows the button when allowed and swaps the progress bar for the
 * list. ExhibitionAdapter reads the exhibitions field directly, so it shows whatever list the last
 * load stored.
 */
package pl.bramevex.myconf.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibitions.data.Exhibition;
import pl.bramevex.myconf.exhibition.db.StandQueries;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.venue.Venue;
import pl.bramevex.myconf.venuemaps.data.VenueMap;
import pl.bramevex.myconf.venue.db.VenueQueries;

import pl.bramevex.pncwa2021.R;

public class ExhibitionsFragment extends BaseFragment {

	private ListView exhibitionsList;
	private ProgressBar progressBar;
	private ArrayList<Exhibition> exhibitions;
	private ExhibitionAdapter adapter;
	/**
	 * Venue found for the configured event id; when it is null the map button stays hidden.
	 */
	private Venue selectedExhibition;
	/**
	 * Set to true by the loader once a map list with at least one entry is found.
	 */
	private boolean hasVenueMap;
	/**
	 * Static, so one flag is shared by every instance and can be set from outside this class;
	 * onResume consumes it.
	 */
	public static boolean reloadPending;
	private Button venueMapButton;
	private VenueMapFragment venueMapFragment;
	/**
	 * The what value of the message loadRunnable sends when its queries are done.
	 */
	private final int MSG_LOADED = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exhibitions_view, container, false);
		exhibitionsList = (ListView) view.findViewById(R.id.exhibitionslist);
		progressBar = (ProgressBar) view.findViewById(R.id.exhibitions_progress_large);
		venueMapButton = (Button) view.findViewById(R.id.exhibition_venue_map_button);

		ViewUtils.applyEntryAnimation(exhibitionsList, 1, 100);
		ViewUtils.applyEntryAnimation(progressBar, 2, 50);

		return view;
	}
	
	/**
	 * Opens the venue map, either through the hosting activity when it implements
	 * ActivityCallbacks or by placing a VenueMapFragment tagged "retainedeif" into the
	 * exhibition_venue_map_frame container.
	 */
	private View.OnClickListener venueMapClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			FragmentManager fragmentManager;
			FrameLayout exhibitionVisitedFrame = (FrameLayout) view.findViewById(R.id.exhibition_visited_fragment);
			// The frame is looked up under the clicked view; when it is absent the child manager
			// is used, otherwise the parent manager.
			if (exhibitionVisitedFrame == null){

				fragmentManager = getChildFragmentManager();

			} else {
				
				fragmentManager = getParentFragmentManager();
				
			}

			FragmentActivity a = getActivity();

			if (a instanceof ActivityCallbacks) {

				((ActivityCallbacks) a).replaceFragment(R.id.drawer_layout, VenueMapFragment.newInstance(true), 0, "Child");

			} else {

				FragmentManager manager = fragmentManager;
				// A fragment already registered under the tag is reused, so a second click while
				// it exists adds nothing.
				venueMapFragment = (VenueMapFragment) manager.findFragmentByTag("retainedeif");

				// If the current venue map fragment is null
				if (venueMapFragment == null) {

					// Create a new venue map fragment
					venueMapFragment = VenueMapFragment.newInstance(true);

					// Create a new fragment transaction and put the venue map fragment in with a tag
					FragmentTransaction ft = manager.beginTransaction();

					// The back stack entry lets Back undo the replace and bring the list back.
					ft.addToBackStack("Child");

					ft.replace(R.id.exhibition_venue_map_frame, venueMapFragment, "retainedeif");

					// Commit
					ft.commitAllowingStateLoss();

					// Running the commit at once registers the tag before any further click looks
					// it up.
					fragmentManager.executePendingTransactions();

				}

			}	
			
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// A reload happens only when another part of the app has set the static flag and no
		// update of the database is running. The flag is cleared after the thread starts, so one
		// request gives at most one reload.
		if(reloadPending && !isUpdateInProgress()){
			new Thread(loadRunnable).start();
			reloadPending = false;
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// While an update is in progress no load starts here; a later onResume with reloadPending
		// set is the other path that starts one.
		if (!isUpdateInProgress())
			new Thread(loadRunnable).start();

	}

	/**
	 * Row adapter over the fragment's exhibitions field; each row shows the name in upper case,
	 * the description parsed as HTML, and one image view per image whose drawable loads.
	 */
	private class ExhibitionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		float density;
		float imageHeightDp = 200;
		int imageHeightPx;

		public ExhibitionAdapter(Context cntx){
			context = cntx;
			inflater = LayoutInflater.from(context);
			density = context.getResources().getDisplayMetrics().density;
			// For example, 200 dp at density 2.0 gives 400 px, and at density 1.5 gives 300 px.
			imageHeightPx = Math.round(imageHeightDp * density);
		}

		@Override
		public int getCount() {
			// The field is null until the first load finishes, which gives an empty list.
			if(exhibitions != null){
				return exhibitions.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return exhibitions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow list order rather than the exhibitions
			// themselves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A non-null convertView is a recycled row whose children are overwritten below.
			if(rowView == null)	
				rowView = inflater.inflate(R.layout.exhibition_descr_list_elem, parent, false);


			TextView exhibitionName = (TextView) rowView.findViewById(R.id.exhibition_name);
			TextView exhibitionDescription = (TextView) rowView.findViewById(R.id.exhibition_descr);
			LinearLayout exhibitionLinearLayout = (LinearLayout) rowView.findViewById(R.id.exhibition_linearlayout);

			Exhibition exhibition = exhibitions.get(position);

			// A null name leaves the text view as it was.
			if(exhibition.getName() != null){
				exhibitionName.setText(exhibition.getName().toUpperCase());
			}

			if(exhibition.getDescription() != null){
				// The single-argument Html.fromHtml is deprecated; the annotation only silences
				// that warning.
				@SuppressWarnings("deprecation")
				Spanned html = Html.fromHtml(exhibition.getDescription());
				exhibitionDescription.setText(html);
			}

			// A recycled row's image views are removed before this exhibition's images are added.
			exhibitionLinearLayout.removeAllViews();
			if(exhibition.getImages()!= null){

				for(int i = 0; i < exhibition.getImages().size(); i++){
					Drawable drawable = ImageLoader.loadDrawable(exhibition.getImages().get(i).getPath(), getActivity());
					// Images whose drawable cannot be loaded are skipped and leave no gap.
					if(drawable != null){
						ImageView imageView = new ImageView(getActivity());
						// The height is fixed at imageHeightPx and the width wraps; FIT_CENTER
						// scales each image to fit inside that box while keeping its aspect ratio.
						ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								imageHeightPx,
								Gravity.CENTER
								); 
						imageView.setLayoutParams(layoutParams);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

						imageView.setImageDrawable(ImageLoader.loadDrawable(exhibition.getImages().get(i).getPath(), getActivity()));
						exhibitionLinearLayout.addView(imageView);
					}
				}
			}


			return rowView;
		}

	}
	
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			final FragmentActivity a = getActivity();

			// The fragment may be detached by the time the thread runs; the load is then dropped.
			if (a == null)
				return;

			// The read lock for this database name is held across all queries, so a holder of the
			// write lock on the same lock cannot run at the same time.
			ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).readLock();
			readLock.lock();
			CongressDatabase congressDatabase = CongressDatabase.getInstance(a, congress.getConfig()
					.getDatabaseName());
			SQLiteDatabase database = congressDatabase.getDatabase();
			// The event id from the config serves both as the venue id and as the key for the
			// stand query.
			int venueId = congress.getConfig().getEventId();

			selectedExhibition = VenueQueries.getVenue(a, venueId, database);

			if (null != selectedExhibition) {

				// A null query result means the venue has no maps; otherwise the query is run
				// again and its result converted to VenueMap objects.
				if (null != VenueQueries.queryVenueMaps(a, selectedExhibition.getId(), database)) {
					
					ArrayList<VenueMap> venueMaps = VenueQueries.toVenueMaps(VenueQueries.queryVenueMaps(a, selectedExhibition.getId(), database)); 
					
					if (null != venueMaps) {
						
						if (venueMaps.size()>0) {
							
							hasVenueMap = true;
							
						}
						
					}
					
				}
				
			}

			exhibitions = StandQueries.getExhibitions(a,
			venueId, database);
			// The database is closed while the read lock is still held, and the lock is released
			// afterwards.
			congressDatabase.close();
			readLock.unlock();
			// Views may only be touched on their own thread, so the UI update goes through the
			// handler, which reads the fields written above.
			Message m = uiHandler.obtainMessage();
			m.what = MSG_LOADED;
			uiHandler.sendMessage(m);
		}
	};


	/**
	 * Built with the no-argument constructor, the handler runs its messages on the looper that was
	 * current when the fragment was constructed, not on the loading thread.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				// The button is shown only when both a venue and at least one map were found.
				if (null != selectedExhibition) {
					if (hasVenueMap) {
						venueMapButton.setOnClickListener(venueMapClickListener);
						venueMapButton.setVisibility(View.VISIBLE);
					}
				}
				// The adapter is set on every load, and notifyDataSetChanged then redraws rows
				// from the new list.
				exhibitionsList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				exhibitionsList.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is built once per fragment, from the activity context, before the view
		// exists.
		adapter = new ExhibitionAdapter(getActivity());

	}
}
