/*
 * Lists only the stands the user has marked as visited, reloading them on every onResume. That
 * method is also called directly by ExhibitionStandsFragment and by this fragment's own uncheck
 * handler. The load runs on a background thread under the database read lock, and its outcome is
 * posted to a Handler. With stands, the handler shows the list; with none, it replaces this
 * fragment's container with an EmptyStateFragment. Unchecking a stand deletes its visited record,
 * removes it from the in-memory groups, asks ExhibitionStandsFragment to reload, and reloads this
 * list.
 */
package pl.bramevex.myconf.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.agenda.data.AgendaRepository;
import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.common.DisplayUtils;
import pl.bramevex.myconf.common.ImageLoader;
import pl.bramevex.myconf.common.ViewUtils;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.exhibition.model.Stand;
import pl.bramevex.myconf.exhibition.model.StandGroup;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.pncwa2021.R;

public class VisitedStandsFragment extends BaseFragment {

    private ExpandableListView standsList;

    /**
     * Assigned by loadTask on its worker thread itself, before the handler message that makes the
     * adapter show it.
     */
    private ArrayList<StandGroup> stands;

    private VisitedStandsAdapter adapter;

    private final int defaultPage = 1;
    private final int requestCode = 2;
    private ProgressBar progressBar;

    /**
     * Opens the stand's detail in the exhibition_stands_fragment container, not in this fragment's
     * container. Returning false reports the click as not consumed.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {

            // getStandNumber gives the child stand's id and getGroupKey gives the group's id; both
            // are passed to the detail fragment.
            int standNo = adapter.getStandNumber(groupPosition, childPosition);

            int standId = adapter.getGroupKey(groupPosition);

            FragmentActivity activity = getActivity();
            if (activity instanceof ActivityCallbacks) {
                StandDescriptionFragment fragment = StandDescriptionFragment
                        .newInstance(standNo, standId);
                ActivityCallbacks callbacks = (ActivityCallbacks) activity;
                callbacks.replaceFragment(R.id.exhibition_stands_fragment, fragment, 0, "Child");
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.visited_stands_view, container, false);
        standsList = (ExpandableListView) view.findViewById(R.id.standslist);
        progressBar = (ProgressBar) view.findViewById(R.id.stands_progress_large);

        ViewUtils.applyEntryAnimation(standsList, 1, 100);
        ViewUtils.applyEntryAnimation(progressBar, 2, 50);

        return view;
    }

    /**
     * Always shows the progress bar and hides the list before loading. If isUpdateInProgress() is
     * true, no load starts, so the list stays hidden until a later call.
     */
    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        standsList.setVisibility(View.GONE);
        if(!isUpdateInProgress())
            new Thread(loadTask).start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built after attach, which the adapter's constructor relies on to read getActivity().
        adapter = new VisitedStandsAdapter(getActivity());
    }

    public class VisitedStandsAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        /**
         * Placeholder padding in pixels, computed once from 15 dp.
         */
        int padding;

        public VisitedStandsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Uses getActivity() instead of the context argument. The adapter is built in onCreate,
            // after attach, so an activity is present.
            padding = (int) DisplayUtils.dpToPx(15.0F, getActivity());
        }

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
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Rows use the same layout and view-holder pattern as the main stand list, including
            // the "Booth #" fallback that counts from 0.
            VisitedStandViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stands_element_list,
                        parent, false);
                holder = new VisitedStandViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.stand_list_name);
                holder.addCheckBox = (CheckBox) convertView
                        .findViewById(R.id.stand_add_button);
                holder.logoView = (ImageView) convertView
                        .findViewById(R.id.stand_list_logo);
                holder.numberView = (TextView) convertView.findViewById(R.id.stand_list_no);
                convertView.setTag(holder);
            } else {
                holder = (VisitedStandViewHolder) convertView.getTag();
            }

            Stand stand = stands.get(groupPosition).getStands().get(childPosition);

            if(stand.getNumber() != null) {
                holder.numberView.setText(stand.getNumber());
                holder.numberView.setVisibility(View.VISIBLE);
            } else {
                holder.numberView.setVisibility(View.GONE);
            }

            if(stand.getName() != null)
                holder.nameView.setText(stand.getName());
            else
                holder.nameView.setText("Booth #" + childPosition);

            // Unlike the placeholder branch, a real logo changes only alpha and image here, not
            // padding.
            if(stand.getLogo() != null){
                Bitmap image = ImageLoader.loadBitmap(stand.getLogo(), getActivity());
                holder.logoView.setAlpha(1.0f);
                holder.logoView.setImageBitmap(image);
            }
            else {
                holder.logoView.setAlpha(0.4f);
                holder.logoView.setPadding(padding, padding, padding, padding);
                holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.grey_c4me_placeholder));
            }

            if(stand.isVisited())
                holder.addCheckBox.setChecked(true);
            else
                holder.addCheckBox.setChecked(false);

            // The tag holds the stand bound to this recycled row, so the listener acts on the
            // stand the row shows now.
            holder.addCheckBox.setTag(stand);
            holder.addCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click unmarks; the stand's isVisited flag is not consulted. The box
                    // stays disabled until the repository call returns.
                    v.setEnabled(false);
                    Stand s = (Stand) v.getTag();
                    if(unmarkVisited(s.getId())) {
                        int standIdToRemove = s.getId();
                        // Loops run backwards so that removals don't shift indices still to be
                        // visited. Every occurrence of the id in every group is removed. For
                        // example, a group with [7, 9] becomes [7] when 9 is removed, and a group
                        // holding only [9] is emptied and dropped.
                        for(int i = stands.size() - 1; i >= 0; i--) {
                            ArrayList<Stand> children = stands.get(i).getStands();
                            for(int j = children.size() - 1; j >= 0; j--) {
                                if(children.get(j).getId() == standIdToRemove) {
                                    children.remove(j);
                                }
                            }

                            if(children.size() == 0) // This group has no children left
                                stands.remove(i);
                        }

                        // Asks the main stand list to reload so its checkbox for this stand
                        // clears.
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.exhibition_stands_fragment);
                        if(fragment != null && fragment instanceof ExhibitionStandsFragment) {
                            ((ExhibitionStandsFragment) fragment).showStandList();
                        }
                        // The list is redrawn from the pruned data at once, and then reloaded from
                        // the database. If that reload finds no stands, message 2 swaps in the
                        // empty state.
                        adapter.notifyDataSetChanged();
                        onResume();
                    }
                    v.setEnabled(true);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null group or child list counts as zero children; the stands list itself must be
            // non-null.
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
            // A null list, as before the first load, counts as zero groups.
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

        class VisitedStandViewHolder {
            TextView nameView;
            CheckBox addCheckBox;
            ImageView logoView;
            TextView numberView;
        }

    }

    /**
     * Reads the visited stands and posts message 1 when at least one group came back, or message 2
     * for a null or empty result. It stops early when the fragment is detached.
     */
    private Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).readLock();

            readLock.lock();
            CongressDatabase database = CongressDatabase.getInstance(activity, congress.getConfig().getDatabaseName());
            SQLiteDatabase db = database.getDatabase();
            stands = AgendaRepository.getVisitedStands(activity, congress.getConfig().getEventId(), db, congress.getId());
            // Closed before the read lock is released, as in the main list's load.
            database.close();
            readLock.unlock();

            Message msg = handler.obtainMessage();
            if(stands != null && stands.size() > 0)
                msg.what = 1;
            else
                msg.what = 2;
            handler.sendMessage(msg);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter is set again on each load; notifyDataSetChanged then makes it
                    // read the newly assigned list.
                    standsList.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                    for (int i = 0; i < adapter.getGroupCount(); i++)
                        standsList.expandGroup(i);

                    standsList.setOnChildClickListener(childClickListener);

                    progressBar.setVisibility(View.GONE);
                    standsList.setVisibility(View.VISIBLE);
                    break;
                // No visited stands: the empty-state fragment replaces this one in the visited
                // container. ExhibitionStandsFragment swaps a new VisitedStandsFragment back in
                // when a stand is next marked.
                case 2:
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ActivityCallbacks) {
                        ActivityCallbacks callbacks = (ActivityCallbacks) activity;
                        callbacks.replaceFragment(R.id.exhibition_visited_fragment, EmptyStateFragment.newInstance(getString(R.string.no_visited_stands), -1), 0, null);
                    }
                    break;
            }

        }
    };

    /**
     * Returns the repository's result, which decides whether the click handler prunes the list and
     * reloads.
     */
    private boolean unmarkVisited(int standId) {
        int congressId = congress.getId();
        Context applicationContext = getActivity().getApplicationContext();

        return AgendaRepository.removeVisitedStand(congressId, standId, applicationContext);
    }
}
