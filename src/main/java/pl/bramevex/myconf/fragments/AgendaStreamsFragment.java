/*
 * Shows the congress's video streams as an expandable list of groups, each holding streams, loaded
 * from the congress database and optionally narrowed by a search. Loads run on plain threads:
 * loadRunnable fetches all streams and filterRunnable runs a search. Each holds the database read
 * lock, replaces the shared groups list, then posts refreshCode to handler. The handler rebinds
 * StreamsAdapter on the UI thread, expands every group and restores a saved position. The search
 * button starts AgendaItemSearchCategories with the names gathered by the last full load. Search
 * criteria and cancellations arrive as broadcasts to SearchReceiver, which is registered in
 * onAttach and unregistered in onDetach.
 */
package pl.bramevex.myconf.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.activities.AgendaItemSearchCategories;
import pl.bramevex.myconf.activities.Preferences;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.BaseFragment2;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.common.ui.RobotoTextView;
import pl.bramevex.myconf.agenda.AgendaQueries;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.speaker.data.Presenter;
import pl.bramevex.myconf.streams.model.StreamGroup;
import pl.bramevex.myconf.streams.db.StreamRepository;
import pl.bramevex.myconf.video.data.VideoStreamInfo;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.pncwa2021.R;

public class AgendaStreamsFragment extends BaseFragment2
{   
	
	private Handler handler;
	private ExpandableListView streamsList;
	private StreamsAdapter adapter;
	private ProgressBar progressBar;
	private Button showAllButton;
	private Button searchButton;
	/**
	 * Parses and formats the stored start and end times; both patterns use the device's default
	 * time zone, so a parsed time and its formatted form agree on the clock shown.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Yields a short weekday plus day of month, such as "Mon 5", which getChildView splits at its
	 * first space.
	 */
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d");
	/**
	 * Scratch fields written per row by getChildView and reset before each use, since rows are
	 * recycled.
	 */
	private String dayText;
	private String presenterNamesText;
	Context context;
	private int defaultColor;

	/**
	 * Replaced as a whole by loadRunnable or filterRunnable on a worker thread and read by
	 * StreamsAdapter on the UI thread; while it is still null the adapter reports no groups.
	 */
	private ArrayList<StreamGroup> groups;
	/**
	 * Message code the worker threads send to handler to ask for a rebind of the list.
	 */
	private final int refreshCode = 1;
	/**
	 * Every stream title and presenter full name from the last full load, duplicates kept, handed
	 * to the search screen; a filtered load leaves these lists unchanged.
	 */
	private ArrayList<String> streamNames = new ArrayList<String>();
	private ArrayList<String> presenterNames = new ArrayList<String>();

	//Stores position of the current stream group and the stream of that group when viewing stream description
	private int selectedGroup = -1;
	private int selectedChild = -1;
	/**
	 * Request code for the search screen started by the search button.
	 */
	private int requestCode = 1;
	private String agendaItemFilter = "";
	private String presenterFilter = "";
	
	/**
	 * Set by onStop and by a restored position in onCreate; onResume clears it only once it has
	 * actually started a load.
	 */
	private boolean needsReload = false;
	
	/**
	 * Device zone offset from UTC in milliseconds, taken once in onCreate at nowMillis with
	 * daylight saving included; a zone two hours ahead gives 7,200,000.
	 */
	private long timezoneOffset;
	/**
	 * Fixed in onCreate, so past and ongoing colouring is judged against the moment the fragment
	 * was created, not the moment a row is drawn.
	 */
	private long nowMillis;
	/**
	 * Set by each full load from the queried value scaled by 1000 (3600 becomes 3,600,000);
	 * getChildView uses it only when use24HourTime is false, and searches pass it to the query.
	 */
	private long serverTimeOffset;
	
	private SearchReceiver searchReceiver = null;
	
	/**
	 * Keeps the receiver from being registered twice or unregistered when it was never registered.
	 */
	private Boolean receiverRegistered = false;
	
	/**
	 * Read from Preferences.isLocalTimeEnabled in onCreate; chooses how getChildView applies the
	 * offsets and is passed to both repository queries.
	 */
	private Boolean use24HourTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.agenda_streams_view, container, false);
		
		streamsList = (ExpandableListView) view.findViewById(R.id.streamslist);
		
		context = getContext();

		showAllButton = (Button) view.findViewById(R.id.agendaitem_streams_show_all_button);
		showAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the full, unfiltered list, for example after a search; skipped while
				// isUpdateInProgress reports true so two loads do not overlap.
				if (!isUpdateInProgress()) new Thread(loadRunnable).start();
			}
		});

		streamsList.setFastScrollEnabled(true);
		streamsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Records the flat position of the first visible row once scrolling settles; the
				// refresh handler uses it only if it is also a valid group index and selectedChild
				// is set.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) selectedGroup = view.getFirstVisiblePosition();
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.streams_progress_large);

		searchButton = (Button) view.findViewById(R.id.agendaitem_search_button); 
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The search screen gets the congress id plus the stream titles and presenter
				// names collected by the last full load.
				Intent intent = new Intent(getActivity(), AgendaItemSearchCategories.class);
				intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, congressContext.getId());
				intent.putStringArrayListExtra("streamsItemsNames", streamNames);
				intent.putStringArrayListExtra("presenterItemsNames", presenterNames);
				startActivityForResult(intent, requestCode);
			}
			
		});
		
		// Loads at once only when no position was restored; a restored position leaves needsReload
		// set, so the load happens in onResume.
		if (selectedGroup < 0 && selectedChild < 0 && !isUpdateInProgress()) new Thread(loadRunnable).start();

		ViewUtils.applyEntryAnimation(streamsList, 1, 100);
		ViewUtils.applyEntryAnimation(progressBar, 2, 50);
	
		return view;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDetach()
	{
		// Pairs with the registration in onAttach so the receiver does not outlive the fragment's
		// attachment to the activity.
		if (receiverRegistered) { getActivity().unregisterReceiver(searchReceiver); receiverRegistered = false; }
		super.onDetach();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	public void onSearchCancelled()
	{
		// Shows the list again and reloads it without filters, replacing the search results.
		progressBar.setVisibility(View.GONE);
		streamsList.setVisibility(View.VISIBLE);
		if (!isUpdateInProgress()) new Thread(loadRunnable).start();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		if(needsReload)
		{
			if (!isUpdateInProgress())
			{
				// needsReload is cleared only when a load starts here; if an update is already
				// running, the flag stays set and the next onResume tries again.
				progressBar.setVisibility(View.VISIBLE);
				streamsList.setVisibility(View.GONE);
				new Thread(loadRunnable).start();
				needsReload = false;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These keys are read back in onCreate, and only when both keys are present.
		outState.putInt("groupPosition", selectedGroup);
		outState.putInt("childPosition", selectedChild);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop()
	{
		// Forces a reload on the next onResume, so items that have moved into the past are shown with
		// the right state.
		needsReload = true;
		super.onStop();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Listens for two actions: a search with criteria and a cancellation.
		searchReceiver = new SearchReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("agendaitem_search_streams");
		intentFilter.addAction("agendaitem_search_cancelled");

		if (!receiverRegistered)
		{
			getActivity().registerReceiver(searchReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		adapter = new StreamsAdapter(getActivity());
		Resources res = getResources();
		// Track colour used when a stream's own colour cannot be parsed.
		defaultColor = res.getColor(R.color.agenda_menu_subject);

		if (savedInstanceState != null && savedInstanceState.containsKey("groupPosition") && savedInstanceState.containsKey("childPosition"))
		{
			selectedGroup = savedInstanceState.getInt("groupPosition");
			selectedChild = savedInstanceState.getInt("childPosition");
			// With a restored position onCreateView leaves the load to the resume path.
			needsReload = selectedGroup >= 0 || selectedChild >= 0;
		}

		Date now = new Date();
		nowMillis = now.getTime();

		TimeZone tz = TimeZone.getDefault();
		timezoneOffset = tz.getOffset(nowMillis);
		
		use24HourTime = Preferences.isLocalTimeEnabled(getContext());

		// Created on the main thread in onCreate, so the refresh runs on the UI thread, since the
		// worker threads cannot touch views.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == refreshCode)
				{
					// Setting the adapter again rebuilds the list from the current groups; every
					// group is then expanded so all streams show at once.
					adapter.notifyDataSetChanged();
					streamsList.setAdapter(adapter);
					for(int i=0; i < adapter.getGroupCount(); i++)
					{
						streamsList.expandGroup(i);
					}

					// Jumps back to the saved position only when both indices fit the new data;
					// group 1 and child 3 need at least two groups and four children in group 1.
					// The fields are then reset to -1 so later refreshes do not jump again.
					if (streamsList!=null && selectedGroup>=0 && selectedGroup < streamsList.getExpandableListAdapter().getGroupCount() && selectedChild >= 0 && selectedChild < streamsList.getExpandableListAdapter().getChildrenCount(selectedGroup))
					{
						streamsList.setSelectedGroup(selectedGroup);
						streamsList.setSelectedChild(selectedGroup, selectedChild, true);
						selectedGroup=-1;
						selectedChild=-1;
					}

					// The click listener is attached only after data is bound, since its lookups
					// index into groups.
					streamsList.setOnChildClickListener(childClickListener);
					
					progressBar.setVisibility(View.GONE);
					streamsList.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * Reads the fragment's groups field directly rather than holding its own list, so it shows
	 * whichever list the last load or search stored.
	 */
	private class StreamsAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater inflater;
		
		public StreamsAdapter(Context applicationContext)
		{
			inflater = LayoutInflater.from(applicationContext);
		}
		
		/**
		 * The group type decides which fragment a child click opens: 0 opens the session events,
		 * any other value the event description.
		 */
		public int getGroupCategory(int position)
		{
			return groups.get(position).getType();
		}
		
		/**
		 * Database id of a stream, used by the click listener; getChildId returns the position
		 * instead.
		 */
		public int getChildItemId(int groupPosition, int childPosition)
		{
			return groups.get(groupPosition).getStreams().get(childPosition).getId();
		}
		
		public Object getChild(int groupPosition, int childPosition)
		{
			return groups.get(groupPosition).getStreams().get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			long startTimeMillis, endTimeMillis;
			String startTimeString; 
			String endTimeString;
			String startTimeFormatted;
			String endTimeFormatted;

			// The row's views are looked up once per inflated row and reused through the view's
			// tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.streams_list_elem, parent, false);
				holder = new ViewHolder();
				holder.dayView = (TextView) convertView.findViewById(R.id.agendaitem_day);	
				holder.title = (RobotoTextView) convertView.findViewById(R.id.agendaitem_title);
				holder.trackView = (TextView) convertView.findViewById(R.id.agendaitem_track);			
				holder.timeView = (TextView) convertView.findViewById(R.id.agendaitem_time);
				holder.ongoingIcon = (LottieAnimationView) convertView.findViewById(R.id.agendaitem_ongoing_icon);
				holder.personIcon = (ImageView) convertView.findViewById(R.id.agendaitem_person_icon);
				holder.personsView = (RobotoTextView) convertView.findViewById(R.id.agendaitem_persons);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			VideoStreamInfo child = groups.get(groupPosition).getStreams().get(childPosition);
			
			// A stream without a title hides the title view; the placeholder text is set but not
			// shown.
			if (child.getTitle() != null)
			{
				holder.title.setText(child.getTitle());
				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.title.setText("Stream " + childPosition);
				holder.title.setVisibility(View.GONE);
			}
			
			// Every row value is reset here because convertView and the dayText field still carry
			// the previous row's values.
			startTimeMillis = 0;
			endTimeMillis = 0;
			startTimeString = child.getStartTime(); 
			endTimeString = child.getEndTime();
			startTimeFormatted = null;
			endTimeFormatted = null;
			long timeOffset = 0;
			dayText = null;

			if (startTimeString != null)
			{

				try
				{
					// With use24HourTime the device offset is added to the times themselves, so
					// the shown times move and timeOffset stays 0. Otherwise times are shown as
					// stored and only the comparison with nowMillis adds device and server
					// offsets. A stored start of 10:00:00 with a two-hour device offset shows
					// 12:00 in the first mode and 10:00 in the second.
					if (use24HourTime)
					{
						startTimeMillis = dateTimeFormat.parse(startTimeString).getTime() + timezoneOffset;
						endTimeMillis = dateTimeFormat.parse(endTimeString).getTime() + timezoneOffset;
					} else {
						startTimeMillis = dateTimeFormat.parse(startTimeString).getTime();
						endTimeMillis = dateTimeFormat.parse(endTimeString).getTime();
						timeOffset = timezoneOffset + serverTimeOffset;
					}
				} catch (ParseException e) {		 
				}

				// If parsing failed, the value is still 0 here and is formatted as the epoch
				// instant.
				startTimeFormatted = dateTimeFormat.format(startTimeMillis);
				endTimeFormatted = dateTimeFormat.format(endTimeMillis);

				// Cuts each formatted time between the first space and the last colon, leaving
				// hours and minutes: "12:00:00" after the date becomes "12:00". The start sits
				// above the end.
				holder.timeView.setText(startTimeFormatted.substring(startTimeFormatted.indexOf(" ") + 1, startTimeFormatted.lastIndexOf(":")) + "\n" + endTimeFormatted.substring(endTimeFormatted.indexOf(" ") + 1, endTimeFormatted.lastIndexOf(":")));
				holder.timeView.setTextColor(context.getResources().getColor(R.color.white));
        	
				// A row counts as past once its end, shifted by timeOffset, is before nowMillis.
				if ((endTimeMillis + timeOffset) < nowMillis)
				{
					holder.timeView.setBackgroundColor(getResources().getColor(R.color.time_past));
					holder.dayView.setBackgroundColor(getResources().getColor(R.color.time_past));
				} else {
					holder.timeView.setBackgroundColor(getResources().getColor(R.color.new_holo_background));
					holder.dayView.setBackgroundColor(getResources().getColor(R.color.new_holo_background));
				}

				// The animated icon shows only while nowMillis lies between start and end
				// inclusive, after the same shift.
				if ((startTimeMillis + timeOffset) > nowMillis || (endTimeMillis + timeOffset) < nowMillis)
				{
					holder.ongoingIcon.setVisibility(View.GONE);
				} else {
					holder.ongoingIcon.setAnimation(R.raw.clockpurpleanimation);
					holder.ongoingIcon.setVisibility(View.VISIBLE);
				}

				// A child with no start time keeps dayText null and shows no day.
				dayText = dayFormat.format(startTimeMillis);
			}	        
		
			// Rejoins the two parts of a day such as "Mon 5" around the first space, giving the
			// same text; rows without a start time get an empty day.
			holder.dayView.setText(dayText == null ? "" : dayText.substring(0, dayText.indexOf(" ")) + " " + dayText.substring(dayText.indexOf(" ") + 1));
			holder.dayView.setTextColor(context.getResources().getColor(R.color.white));

			try
			{
				// Any exception while parsing the stream's colour string, including one from an
				// absent colour, falls back to defaultColor.
				holder.trackView.setBackgroundColor(Color.parseColor(child.getColor()));
			} catch(Exception e) {
				holder.trackView.setBackgroundColor(defaultColor);
			}
			
			holder.personIcon.setVisibility(View.VISIBLE);
			// Joins non-blank full names with ", " and drops the trailing separator; presenters "X
			// Y" and one with both names empty give "X Y". The result is then parsed as HTML.
			presenterNamesText = "";
			if (child.getPresenters() != null)
			{
				for (Presenter p : child.getPresenters())
				{
					String name = p.getFirstName() + " " + p.getLastName();
					presenterNamesText += name.trim().length() > 0 ? name + ", " : "";
				}
				if (presenterNamesText.endsWith(", ")) presenterNamesText = presenterNamesText.substring(0, presenterNamesText.length() - 2);
				holder.personsView.setText(Html.fromHtml(presenterNamesText));
				holder.personsView.setVisibility(View.VISIBLE);
				holder.personIcon.setVisibility(View.VISIBLE);
			} else {
				holder.personsView.setVisibility(View.GONE);
				holder.personIcon.setVisibility(View.GONE);
			}
			
		    return convertView;
		}
		
		class ViewHolder
		{
			RobotoTextView title;
			TextView timeView;
			TextView dayView;
			TextView trackView;
			LottieAnimationView ongoingIcon;
			ImageView personIcon;
			RobotoTextView personsView;
		};
		
		/**
		 * A null group or a null stream list counts as zero children.
		 */
		public int getChildrenCount(int groupPosition)
		{
			if(groups.get(groupPosition) != null && groups.get(groupPosition).getStreams() != null)
			{
				return groups.get(groupPosition).getStreams().size();
			}else{
				return 0;
			}
		}

		public Object getGroup(int groupPosition)
		{
			return groups.get(groupPosition);
		}

		public int getGroupCount()
		{
			if(groups != null)
			{
				return groups.size();
			}else{
				return 0;
			}
		}

		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.agendaitem_streams_list_group_elem, parent, false);
			}
	        
			TextView name = (TextView) convertView.findViewById(R.id.agendaitems_streams_conf_group_name);
			name.setText(groups.get(groupPosition).getName());

			return convertView;
		}

		public boolean hasStableIds()
		{
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	
	/**
	 * Opens the clicked stream in the agenda_details_fragment container through ActivityCallbacks,
	 * then remembers the top visible row so a reload can return there.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView groupPosition, View childposition, int g, int position, long te)
		{
			// g is the group position and position is the child position within it.
			int streamId = adapter.getChildItemId(g, position);
			int groupType = adapter.getGroupCategory(g);

			FragmentActivity a = getActivity();
			// Nothing is opened when the activity does not implement ActivityCallbacks, but the
			// scroll position is still saved.
			if (a instanceof ActivityCallbacks)
			{
				if (groupType == 0)
				{
					((ActivityCallbacks)a).replaceFragment(R.id.agenda_details_fragment, SessionEventsFragment.newInstance(streamId, R.id.agenda_details_fragment), 0, "Child");
					
				} else {
					((ActivityCallbacks)a).replaceFragment(R.id.agenda_details_fragment, EventDescriptionFragment.newInstance(streamId), 0, "Child");
				}
			}

			long pos;
			// For a group header row getPackedPositionChild gives -1, so the refresh handler skips
			// the restore.
			pos = streamsList.getExpandableListPosition(streamsList.getFirstVisiblePosition());
			selectedGroup = ExpandableListView.getPackedPositionGroup(pos);
			selectedChild = ExpandableListView.getPackedPositionChild(pos);

			// Returning false leaves the click to the list's own handling.
			return false;
		}
	}; 
	
	private Runnable loadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Runs on a new Thread; a detached fragment skips the load and sends no refresh.
			FragmentActivity a = getActivity();

			if (a == null)
			{
				return;	
			}
			
			// The read lock for this database name is held across all queries and released only
			// after the database is closed.
			ReentrantReadWriteLock.ReadLock lock = DatabaseLocks.getLock(congressContext.getConfig().getDatabaseName()).readLock();
			lock.lock();

			CongressDatabase congressDatabase = CongressDatabase.getInstance(a, congressContext.getConfig().getDatabaseName());
			SQLiteDatabase db = congressDatabase.getDatabase();
			congressContext.getConfig().getCongressId();
			
			serverTimeOffset = AgendaQueries.getTimezoneOffset(a, db) * 1000L;

			// The name lists are rebuilt from scratch on each full load so they match the current
			// groups.
			streamNames.clear();
			presenterNames.clear();

			groups = StreamRepository.getStreamGroups(a, db, use24HourTime);
			for (StreamGroup group : groups)
			{
				for (VideoStreamInfo child : group.getStreams())
				{
					String name = child.getTitle();
					streamNames.add(name);
					List<Presenter> presenters = child.getPresenters();
					if (presenters != null)
					{
						for (Presenter p : presenters)
						{
							presenterNames.add(p.getFirstName() + " " + p.getLastName());
						}
					}
					AppLog.debug("TAG", name);
				}
			}
			
			congressDatabase.close();
			
			lock.unlock();
			
			// Rendering is left to handler, since this thread cannot touch views.
			Message msg = handler.obtainMessage();
			msg.what = refreshCode;
			handler.sendMessage(msg);
		}
	};
	
	private Runnable filterRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			FragmentActivity a = getActivity();
			
			if (a == null)
			{
				return;	
			}
			
			// When both filters are null the query is skipped and the refresh only redraws the
			// current groups.
			if (agendaItemFilter != null || presenterFilter != null)
			{
				ReentrantReadWriteLock.ReadLock lock = DatabaseLocks.getLock(congressContext.getConfig().getDatabaseName()).readLock();
				lock.lock();
	
				CongressDatabase congressDatabase = CongressDatabase.getInstance(a, congressContext.getConfig().getDatabaseName());
				SQLiteDatabase db = congressDatabase.getDatabase();
	
				// Uses the serverTimeOffset stored by the last full load.
				groups = StreamRepository.searchStreamGroups(a, agendaItemFilter, presenterFilter, db, use24HourTime, serverTimeOffset);
				if (!groups.isEmpty())
					AppLog.debug("TAG", groups.get(0).toString());
				
				congressDatabase.close();
				
				lock.unlock();
			}
			
			Message msg = handler.obtainMessage();
			msg.what = refreshCode;
			handler.sendMessage(msg);
		}
			
	};
	
	protected class SearchReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	// The action is matched against the two actions added to the IntentFilter in onAttach.
	    	if (intent.getAction().equals("agendaitem_search_streams"))
	    	{
	    		// Either extra may be null; filterRunnable skips the query only when both are.
	    		agendaItemFilter = intent.getStringExtra("agendaitemname");
	    		presenterFilter = intent.getStringExtra("presentername");
	    		streamsList.setVisibility(View.GONE);
	    		progressBar.setVisibility(View.VISIBLE);
	    		new Thread(filterRunnable).start();
	    	} else if (intent.getAction().equals("agendaitem_search_cancelled"))	{
				onSearchCancelled();
	    	}
	    }
	}
}
