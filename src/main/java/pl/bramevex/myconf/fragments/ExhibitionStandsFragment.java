/*
 * Shows the congress's exhibition stands as an expandable list of StandGroup headers with their
 * stands, and lets the user mark each stand as visited. The full list and search results are both
 * read on a background thread under the database's read lock. Each result is posted to a
 * main-thread Handler, which installs the adapter, expands every group and may scroll back to a
 * saved position. A broadcast receiver registered on attach starts a search or returns to the full
 * list. Opening a stand records the first visible row; the next resume reloads the list through
 * refreshPending, and the handler then restores that row.
 */
package pl.bramevex.myconf.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.activities.ExhibitionSearchCategories;
import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.DisplayUtils;
import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibition.model.Stand;
import pl.bramevex.myconf.exhibition.model.StandFactory;
import pl.bramevex.myconf.exhibition.model.StandGroup;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.pncwa2021.R;

public class ExhibitionStandsFragment extends BaseFragment {

    private ExpandableListView standsList;

    /**
     * Replaced only in the handler, on the thread the adapter reads it from. It is null until the
     * first non-null result arrives.
     */
    private ArrayList<StandGroup> stands;

    private StandsAdapter adapter;

    private final int defaultPage = 1;
    private int requestCode = 1;
    private Button showAllButton;
    private Button searchButton;
    private ProgressBar progressBar;

    /**
     * Holds a packed-position anchor, where -1 means no position is saved. The child-click
     * listener sets it, onCreate restores it, and the handler clears it once it has scrolled
     * there.
     */
    private int groupPosition = -1;
    private int childPosition = -1;
    /**
     * Set by onStop, or by onCreate when a position was restored, and cleared by onResume once it
     * has started a reload.
     */
    private boolean refreshPending = false;

    /**
     * Written by SearchReceiver on the main thread and read by searchTask on its worker thread;
     * any one of them being non-null makes the search run.
     */
    private String standName;
    private String standNo;
    private String institutionName;

    private SearchReceiver searchReceiver = null;
    /**
     * Keeps register and unregister paired, so onDetach unregisters only after a registration has
     * happened.
     */
    private Boolean receiverRegistered = false;

    /**
     * Handles two actions. "search_stand" stores the three criteria, hides the list behind the
     * progress bar and starts searchTask. "search_cancelled" goes back to the full list through
     * showStandList.
     */
    protected class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("search_stand")) {
                standName = intent.getStringExtra("standName");
                standNo = intent.getStringExtra("standNo");
                institutionName = intent.getStringExtra("institutionName");
                standsList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new Thread(searchTask).start();
            } else if (intent.getAction().equals("search_cancelled")) {
                showStandList();
            }
        }
    }

    /**
     * Opens the detail fragment for the tapped stand, then records the scroll anchor that the
     * handler uses to scroll back after the reload.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {

            // getStandNumber returns the child stand's id, not its number text. The group's id is
            // passed alongside it.
            int standNo = adapter.getStandNumber(groupPosition, childPosition);

            int stand_id = adapter.getGroupKey(groupPosition);

            FragmentActivity activity = getActivity();
            if (activity instanceof ActivityCallbacks) {
                StandDescriptionFragment fragment = StandDescriptionFragment
                        .newInstance(standNo, stand_id);
                ActivityCallbacks callbacks = (ActivityCallbacks) activity;
                callbacks.replaceFragment(R.id.exhibition_stands_fragment, fragment, 0, "Child");
            }

            // Records the first visible row, not the tapped row. If that row is a group header,
            // for example group 2, getPackedPositionChild gives -1. Then groupPosition is 2 and
            // childPosition is -1, so onCreateView skips its load but the handler never restores
            // the position.
            long packed = standsList.getExpandableListPosition(standsList
                    .getFirstVisiblePosition());
            ExhibitionStandsFragment.this.groupPosition = ExpandableListView.getPackedPositionGroup(packed);
            ExhibitionStandsFragment.this.childPosition = ExpandableListView.getPackedPositionChild(packed);

            // Returning false reports the click as not consumed to the list view.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stands_view, container, false);
        standsList = (ExpandableListView) view.findViewById(R.id.standslist);

        showAllButton = (Button) view
                .findViewById(R.id.exhibition_stands_show_all);

        // Reloads the full, unfiltered list. Clicks are ignored while isUpdateInProgress() reports
        // true.
        showAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isUpdateInProgress())
                    new Thread(loadStandsTask).start();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.stands_progress_large);

        searchButton = (Button) view.findViewById(R.id.exhibition_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExhibitionStandsFragment.this.getActivity(), ExhibitionSearchCategories.class);
                intent.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, congress.getId());
                // Passes the current congress id so the search screen works on the same event.
                startActivityForResult(intent, requestCode);
            }
        });

        // A saved position means the view is being recreated after a child was opened. In that
        // case the initial load is skipped here, and the reload comes from onResume through
        // refreshPending instead.
        if (groupPosition < 0 && childPosition < 0)
            if (!isUpdateInProgress())
                new Thread(loadStandsTask).start();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if(receiverRegistered) {
            // Uses the activity passed to onAttach through getActivity(). Registration and unregistration have to
            // use the same context.
            getActivity().unregisterReceiver(searchReceiver);
            receiverRegistered = false;
        }
        super.onDetach();
    }

    /**
     * Public so that SearchReceiver and VisitedStandsFragment can bring back the full list. The
     * list becomes visible at once with its current contents, and the handler swaps in fresh data
     * when the background load ends.
     */
    public void showStandList() {
        progressBar.setVisibility(View.GONE);
        standsList.setVisibility(View.VISIBLE);
        if(!isUpdateInProgress())
            new Thread(loadStandsTask).start();
    }

    /**
     * The reload runs only when refreshPending is set. If an update is in progress, the flag stays
     * true, so a later resume tries again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(refreshPending) {
            if(!isUpdateInProgress()) {
                progressBar.setVisibility(View.VISIBLE);
                standsList.setVisibility(View.GONE);
                new Thread(loadStandsTask).start();
                refreshPending = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // Saves the scroll anchor so onCreate can restore it after recreation. Values of -1 are saved as
        // well, but they never trigger a restore.
        bundle.putInt("groupPosition", groupPosition);
        bundle.putInt("childPosition", childPosition);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Any stop marks the list for reloading on the next resume, so visited flags changed while
     * away are read again.
     */
    @Override
    public void onStop() {
        refreshPending = true;
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new receiver is built on every attach, but it is registered only when
        // receiverRegistered is false.
        searchReceiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_stand");
        filter.addAction("search_cancelled");
        if(!receiverRegistered) {
            getActivity().registerReceiver(searchReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The adapter is created before any view or data exists; getGroupCount treats the
        // still-null list as empty.
        adapter = new StandsAdapter(getActivity());
        if (bundle != null) {
            if (bundle.containsKey("groupPosition")
                    && bundle.containsKey("childPosition")) {
                groupPosition = bundle.getInt("groupPosition");
                childPosition = bundle.getInt("childPosition");
                // onCreateView then leaves the load to onResume
                refreshPending = groupPosition >= 0 || childPosition >= 0;
            }
        }
    }

    /**
     * Reads the fragment's stands list directly, so it only reflects a new list after the handler
     * replaces the field and calls notifyDataSetChanged.
     */
    public class StandsAdapter extends BaseExpandableListAdapter {

        /**
         * Converted once when the adapter is built. The small padding frames a real logo and the
         * large padding shrinks the placeholder.
         */
        int smallPadding = (int) DisplayUtils.dpToPx(2.0F, getContext());
        int largePadding = (int) DisplayUtils.dpToPx(15.0F, getContext());

        private LayoutInflater inflater;

        public StandsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the StandGroup id at that position. The click listener passes it to the detail
         * fragment.
         */
        public int getGroupKey(int group_key) {
            return stands.get(group_key).getId();
        }

        public int getStandNumber(int group_key, int child_key) {
            return stands.get(group_key).getStands().get(child_key).getId();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return stands.get(groupPosition).getStands().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are just positions, so they stay stable only while the list is unchanged.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            // Recycled rows keep their view holder in the view tag, so each lookup by id is done
            // once per inflated row.
            StandViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stands_element_list,
                        parent, false);
                holder = new StandViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.stand_list_name);
                holder.addCheckBox = (CheckBox) convertView
                        .findViewById(R.id.stand_add_button);
                holder.logoView = (ImageView) convertView
                        .findViewById(R.id.stand_list_logo);
                holder.numberView = (TextView) convertView.findViewById(R.id.stand_list_no);
                convertView.setTag(holder);
            } else {
                holder = (StandViewHolder) convertView.getTag();
            }

            Stand stand = stands.get(groupPosition).getStands().get(childPosition);

            // A stand with no number hides the number view. Visibility is set in both branches
            // because a recycled row may still show an earlier stand's number.
            if(stand.getNumber() != null) {
                holder.numberView.setText(stand.getNumber());
                holder.numberView.setVisibility(View.VISIBLE);
            } else {
                holder.numberView.setVisibility(View.GONE);
            }

            // The fallback label uses the 0-based child position, so an unnamed third stand in a
            // group reads "Booth #2".
            if(stand.getName() != null)
                holder.nameView.setText(stand.getName());
            else
                holder.nameView.setText("Booth #" + childPosition);

            // The bitmap is loaded inside the call, on the thread that binds the row. Padding and
            // alpha are set in both branches because the row may be recycled.
            if(stand.getLogo() != null) {
                Bitmap image = ImageLoader.loadBitmap(stand.getLogo(), getActivity());
                holder.logoView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                holder.logoView.setAlpha(1.0f);
                holder.logoView.setImageBitmap(image);
            }
            else {
                holder.logoView.setAlpha(0.4f);
                holder.logoView.setPadding(largePadding, largePadding, largePadding, largePadding);
                holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.grey_c4me_placeholder));
            }


            if(stand.isVisited())
                holder.addCheckBox.setChecked(true);
            else
                holder.addCheckBox.setChecked(false);

            // The tag carries the stand now bound to this recycled row, so the click acts on it
            // and not on the row's earlier occupant.
            holder.addCheckBox.setTag(stand);
            holder.addCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The box is disabled during the repository call so a second tap can't start a
                    // second write.
                    v.setEnabled(false);
                    Stand s = (Stand) v.getTag();
                    if(!s.isVisited()) {
                        // The in-memory flag changes only if the repository call succeeds; the
                        // checkbox is then set to that flag, so on failure it shows the old state.
                        if(markVisited(s.getId())) {
                            s.setVisited(Boolean.TRUE);
                            ((CheckBox) v).setChecked(true);

                            /*
                            Add or update visited stands fragment accordingly
                             */
                            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.exhibition_visited_fragment);
                            if (fragment != null) {
                                fragment.onResume();
                            }

                            if(fragment instanceof EmptyStateFragment) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof ActivityCallbacks) {
                                    ActivityCallbacks callbacks = (ActivityCallbacks) activity;
                                    callbacks.replaceFragment(R.id.exhibition_visited_fragment, new VisitedStandsFragment(), 0, null);
                                }
                            }
                        }
                    } else {
                        if(unmarkVisited(s.getId())) {
                            s.setVisited(Boolean.FALSE);
                            ((CheckBox) v).setChecked(false);

                            /*
                            Update visited stands fragment accordingly
                             */
                            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.exhibition_visited_fragment);
                            if (fragment != null) {
                                fragment.onResume();
                            }
                        }
                    }
                    ((CheckBox) v).setChecked(s.isVisited());
                    v.setEnabled(true);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A missing group or child list counts as zero children. The stands list itself must
            // be non-null here.
            if (stands.get(groupPosition) != null
                    && stands.get(groupPosition).getStands() != null)
                return stands.get(groupPosition).getStands().size();

            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return stands.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // A null list counts as no groups. For example, a search with no criteria before any
            // load leaves stands null, and the list shows empty.
            if (stands != null)
                return stands.size();

            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = inflater.inflate(
                        R.layout.exhibition_stands_list_group_elem, parent,
                        false);

            TextView groupName = (TextView) convertView
                    .findViewById(R.id.exhibition_stands_conf_group_name);
            // Group headers are inflated and filled without a view holder, showing only the
            // group's name.
            groupName.setText(stands.get(groupPosition).getName());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class StandViewHolder {
            TextView nameView;
            CheckBox addCheckBox;
            ImageView logoView;
            TextView numberView;
        }

    }

    /**
     * Loads the full stand list and posts it as message 1. It stops early without posting when the
     * fragment is no longer attached.
     */
    private Runnable loadStandsTask = new Runnable() {

        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            // The lock is shared per database name through DatabaseLocks. Holding the read side
            // keeps it held from opening the database until after it is closed.
            ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).readLock();

            readLock.lock();
            CongressDatabase database = CongressDatabase.getInstance(activity, congress.getConfig().getDatabaseName());
            SQLiteDatabase db = database.getDatabase();

            // The new list goes to the handler, which sets stands on the UI thread that the adapter
            // reads it on.
            ArrayList<StandGroup> loaded = StandFactory.loadStands(activity, congress.getConfig().getEventId(), db, congress.getId());
            // The database is closed before the lock is released, so a writer that takes the lock
            // next never meets an open handle from this task.
            database.close();
            readLock.unlock();

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = loaded;
            handler.sendMessage(msg);
        }
    };

    /**
     * Runs the search with the stored criteria. When all three are null no query is made, and a
     * null result is posted; the handler then keeps the current list but still hides the progress
     * bar.
     */
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            ArrayList<StandGroup> found = null;
            if((standName != null || standNo != null || institutionName != null)) {
                ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).readLock();

                readLock.lock();
                CongressDatabase database = CongressDatabase.getInstance(activity, congress.getConfig().getDatabaseName());
                SQLiteDatabase db = database.getDatabase();

                found = StandFactory.searchStands(activity, congress.getConfig().getEventId(), standName, standNo, institutionName, db, congress.getId());
                database.close();
                readLock.unlock();
            }

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = found;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created without a looper argument, so messages run on the looper of the thread that
     * constructs the fragment. Both background tasks reach the views only through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null result keeps the previous list. The adapter is still reset and the groups
                // expanded again.
                if (msg.obj != null) stands = (ArrayList<StandGroup>) msg.obj;
                standsList.setAdapter(adapter);

                for (int i = 0; i < adapter.getGroupCount(); i++)
                    standsList.expandGroup(i);

                // Scrolls back only if the saved anchor fits the new list. For example, group 3
                // and child 5 against a result of two groups is skipped. The anchor is cleared
                // only after a successful restore, so a skipped anchor waits for a later load.
                if (standsList != null
                        && groupPosition >= 0
                        && groupPosition < standsList.getExpandableListAdapter()
                                .getGroupCount() && childPosition >= 0
                        && childPosition < standsList.getExpandableListAdapter()
                                .getChildrenCount(groupPosition)) {

                    standsList.setSelectedGroup(groupPosition);
                    // The last argument asks the list to expand the group if it is collapsed.
                    standsList.setSelectedChild(groupPosition, childPosition,
                            true);
                    groupPosition = -1;
                    childPosition = -1;
                }

                adapter.notifyDataSetChanged();

                standsList.setOnChildClickListener(childClickListener);

                progressBar.setVisibility(View.GONE);
                standsList.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The repository's boolean decides whether the click handler updates the stand and the
     * checkbox; the application context is used for the write.
     */
    private boolean markVisited(int standId) {

        int congressId = congress.getId();
        Context applicationContext = getActivity().getApplicationContext();

        return AgendaRepository.addVisitedStand(congressId, standId, applicationContext);
    }

    private boolean unmarkVisited(int standId) {
        int congressId = congress.getId();
        Context applicationContext = getActivity().getApplicationContext();

        return AgendaRepository.removeVisitedStand(congressId, standId, applicationContext);
    }
}
