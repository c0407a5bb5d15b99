/*
 * Loads the congresses for one filter into a list that an adapter supplied from outside displays.
 * Online filters are fetched from the server ten at a time, and offline filters read the
 * congresses stored on the device. A LoadTask fills the list and the congress-id-to-index map in
 * the background, then reports to the target fragment through TaskCallbacks. Clicks, download
 * progress and update results all post CongressEvent on the Otto bus, and statusUpdateEvent
 * applies those events to the list. The instance is retained, registers on the bus in onCreate and
 * unregisters in onDestroy. reload must run first, because loadMore, the click handling and the
 * event handlers read query, congresses and positionById, which it sets up.
 */
package pl.bramevex.myconf.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bramevex.myconf.activities.AgendaSherlockFragmentActivity;
import pl.bramevex.myconf.activities.DelB2MatchQuestionDialog;
import pl.bramevex.myconf.activities.StatsQuestionDialog;
import pl.bramevex.myconf.activities.NewAppVerQuestionDialog;
import pl.bramevex.myconf.stats.LogDeleteTask;
import pl.bramevex.myconf.analytics.Analytics;
import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.PrefsUtils;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.fragments.CongressesFragment.CongressEntry;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.congress.CongressDownloadTask;
import pl.bramevex.myconf.congress.CongressEvent;
import pl.bramevex.myconf.congress.CongressMetadataEvent;
import pl.bramevex.myconf.events.CongressesChangedEvent;
import pl.bramevex.myconf.congress.NetworkClient;
import pl.bramevex.myconf.model.CongressFilter;
import pl.bramevex.myconf.sync.CongressCleanupTask;
import pl.bramevex.myconf.sync.CongressRepository;
import pl.bramevex.myconf.sync.SyncException;
import pl.bramevex.myconf.sync.UpdateService;
import pl.bramevex.pncwa2021.R;

public class CongressListFragment extends Fragment implements
        UpdateService.CongressActions, UpdateService.CheckListener {

    /**
     * Orders entries by start date with the newest first, because it compares the second entry's
     * date against the first. An entry starting later than another therefore sorts before it.
     */
    static class CongressComparator implements Comparator<CongressEntry> {
        @Override
        public int compare(CongressEntry entry1, CongressEntry entry2) {
            return entry2.getCongress().getStartDate().compareTo(
                    entry1.getCongress().getStartDate());
        }
    }
    /**
     * Lets the load helpers poll for cancellation between steps without depending on AsyncTask
     * directly.
     */
    public interface Cancelable {
        boolean isCancelled();
    }

    public static class CancelChecker implements Cancelable {

        AsyncTask task;

        public CancelChecker(AsyncTask task) {
            this.task = task;
        }

        @Override
        public boolean isCancelled() {
            // A missing task counts as cancelled, so a checker built without a task stops every
            // load at its first check.
            if (task != null) {
                return task.isCancelled();
            } else {
                return true;
            }
        }
    }

    /**
     * Holds what one background load produced: the entries, each entry's index keyed by congress
     * id, any caught exception, and whether no further page is expected.
     */
    public static class LoadResult {
        public Exception error;
        public ArrayList<CongressEntry> congresses;
        public HashMap<Integer, Integer> positions;
        public boolean complete;
    }
    private RecyclerView.Adapter adapter;
    private TaskCallbacks callbacks;
    private LoadTask loadTask;
    private String deviceToken;
    private CongressFilter query;
    /**
     * The shared application bus; this fragment is registered on it between onCreate and
     * onDestroy.
     */
    private com.squareup.otto.Bus bus = Bus.getInstance();
    private CongressComparator comparator = new CongressComparator();

    /**
     * Shared by every instance: a click sets it, and subscribeAndOpen clears it to null.
     */
    public static Integer selectedId;

    ArrayList<CongressEntry> congresses;
    /**
     * Maps a congress id to that entry's index in congresses, so it must be renumbered whenever
     * entries shift.
     */
    private HashMap<Integer, Integer> positionById;
    boolean loaded=false;
    /**
     * Assigned from LoadResult.complete, so true means the last page has arrived; loadMore starts
     * a load only while it is false.
     */
    boolean hasMore=false;
    boolean loading=false;
    /**
     * The zero-based page that the next server request asks for; it advances only after a
     * successful load.
     */
    private int page=0;

    /**
     * Expects a JSON object with a "tCongresses" array, and each item must carry the date, path,
     * id, localId, name, longname and place fields, or JSONException is thrown. "ver", "and_p",
     * "icon" and "banner" are optional. When the flag is set and the congress is already stored on
     * the device, the item's raw JSON is written back through AccountUtils.
     */
    public static ArrayList<Congress> parseCongresses(String httpResponse, Context context, boolean saveLogo) throws ParseException, JSONException {
        ArrayList<Congress> congresses = new ArrayList<>();
        // The Z pattern expects numeric zone offsets such as +0200; a date in any other form makes
        // parse throw ParseException and abandons the whole response.
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        JSONObject congressetsJSON = new JSONObject(httpResponse);
        JSONArray congrsArray = congressetsJSON.getJSONArray("tCongresses");
        for (int i = 0; i < congrsArray.length(); i++) {
            Congress c;
            JSONObject curr = congrsArray.getJSONObject(i);
            // Only the first element of "ver" supplies the version; an empty array takes the
            // constructor without one.
            if (curr.has("ver") && curr.getJSONArray("ver").length() > 0) {
                        c = new Congress(
                                dateFormater.parse(curr.getString("startDate")),
                                dateFormater.parse(curr.getString("endDate")),
                                curr.getString("path"),
                                curr.getInt("id"),
                                curr.getInt("localId"),
                                curr.getString("name"),
                                curr.getString("longname"),
                                curr.getString("place"),
                                curr.getJSONArray("ver").getJSONObject(0).getString("version")
                        );
                } else {
                        c = new Congress(
                                dateFormater.parse(curr.getString("startDate")),
                                dateFormater.parse(curr.getString("endDate")),
                                curr.getString("path"),
                                curr.getInt("id"),
                                curr.getInt("localId"),
                                curr.getString("name"),
                                curr.getString("longname"),
                                curr.getString("place")
                        );
                }
            c.setJson(curr);
            // The "and_p" pairs become the params map, and a repeated keyV keeps the value of its
            // last occurrence.
            if (curr.has("and_p") && curr.getJSONArray("and_p").length() > 0) {
                    JSONArray params = curr.getJSONArray("and_p");
                    HashMap<String, String> map = new HashMap<>(params.length());
                    for (int p = 0; p < params.length(); p++) {
                        JSONObject pair = params.getJSONObject(p);
                        map.put(pair.getString("keyV"), pair.getString("valV"));
                    }
                    c.setParams(map);
                }
            if (curr.has("icon")) {
                    c.setIcon(curr.getString("icon"));
                }

            if (curr.has("banner")) {
                    c.setBanner(curr.getString("banner"));
                }
            // Only congresses already stored get their saved JSON refreshed; congresses that are
            // not stored are never written here.
            if(saveLogo) {
                        if (AccountUtils.isStored(context, c)) {
                            AccountUtils.saveJson(context, c, curr.toString());
                        }
                }
            congresses.add(c);
        }
        return congresses;
    }

    /**
     * Requests congressQuery followed by page and pageSize, so page 2 with size 10 appends "2/10".
     * The empty lists are attached to result before the request is made. Every cancellation check
     * returns null instead of result.
     */
    private LoadResult loadFromServer(LoadResult result, Context context, String congressQuery, int page, int pageSize, Cancelable cancel) throws ParseException, JSONException {
        AppLog.debug("Task", "readCongressesFromUri starts..\nFragment: "+query.getName()+"\ncontext()="+context);
        ArrayList<CongressEntry> records = new ArrayList<>();
        HashMap<Integer, Integer> positions = new HashMap<>();
        result.congresses = records;
        result.positions = positions;
        String httpResponse = NetworkClient.get(congressQuery + page + "/" + pageSize, context);
        if (cancel.isCancelled()) {
            return null;
        }
            ArrayList<Congress> events = parseCongresses(httpResponse, context, true);
        if (cancel.isCancelled()) {
            return null;
        }
        // Each entry starts as downloaded or default, depending on whether the congress is already
        // stored locally.
        if (events != null)
                for (Congress e : events) {
                    boolean isLocal = AccountUtils.isStored(context, e);
                    CongressEntry entry = new CongressEntry(e, isLocal ? CongressEntry.STATUS_DOWNLOADED : CongressEntry.STATUS_DEFAULT);
                    records.add(entry);
                    // positions are global across pages of 10
                    positions.put(e.getId(), records.size() - 1 + page*10);
                    if (cancel.isCancelled()) {
                        return null;
                    }
                }
        return result;
    }
    /**
     * Builds the list from the stored congresses after trying to refresh them from the server.
     * Each entry is marked downloaded and inserted at its sorted place, newest start date first.
     * The map is built only once every insert is done.
     */
    private LoadResult loadOffline(LoadResult result, Context context, Cancelable cancel) {
        AppLog.debug("Task", "readOfflineCongresses starts..\nFragment: "+query.getName()+"\ncontext()="+context);
        ArrayList<CongressEntry> records = new ArrayList<>();
        HashMap<Integer, Integer> positions = new HashMap<>();
        result.congresses = records;
        result.positions = positions;
        Hashtable<Integer, Congress> localCongresses = AccountUtils.getStoredCongresses(context);
        if (cancel.isCancelled()) {
            return null;
        }
        // Any failure while refreshing is swallowed, so the stored copies are used unchanged when
        // the device is offline.
        fillMissingCongresses(localCongresses, context);
        if (localCongresses != null) {
                Set<Integer> keys = localCongresses.keySet();
                for (Integer k : keys) {
                    CongressEntry entry = new CongressEntry(localCongresses.get(k), CongressEntry.STATUS_DOWNLOADED);
                    int insertAt = Collections.binarySearch(records, entry, comparator);
                    // a negative result encodes the insertion point
                    if (insertAt < 0) {
                        // Flipping every bit turns binarySearch's -(point)-1 back into the point,
                        // so -3 becomes 2.
                        insertAt ^= -1;
                    }
                    records.add(insertAt, entry);
                    if (cancel.isCancelled()) {
                        return null;
                    }
                }
                // Indexes are assigned only after all inserts, because each insert shifts the
                // entries that follow it.
                if (records != null) {
                    for (int i = 0; i < records.size(); i++) {
                        positions.put(records.get(i).getId(), i);
                    }
                }
        }
        return result;
    }

    /**
     * Removes the entry with this id, if it is listed, and renumbers what follows. The adapter is
     * told about the removal, and onEmpty fires only when an adapter is set and the list has
     * become empty.
     */
    private void removeCongress(int idefix) {
        if(positionById != null && congresses != null && positionById.containsKey(idefix)) {
            int index = positionById.get(idefix);
            congresses.remove(index);
            positionById.remove(idefix);
            // Only indexes from the removed slot onward change. Removing index 2 of five entries
            // moves the entries at 3 and 4 to 2 and 3.
            for(int i = index; i<congresses.size(); i++) {
                positionById.put(congresses.get(i).getId(), i);
            }
            if(adapter != null) {
                adapter.notifyItemRemoved(index);
                if(callbacks !=null && congresses.size() ==0) {
                    callbacks.onEmpty();
                }
            }
        }
    }

    /**
     * The message appears only when no network is available and the activity supplies a header
     * view to anchor it. The download is attempted either way.
     */
    private void showNoInternetMessage() {
        FragmentActivity activity = getActivity();
        if(activity != null && !HttpConnector.isNetworkAvailable(getActivity())) {
            if(activity instanceof CongressesFragment.HeaderListener) {
                Snackbar.make(((CongressesFragment.HeaderListener) activity).
                        getHeaderView(), R.string.download_no_internet_conn,
                        Snackbar.LENGTH_SHORT).show();;
            }
        }
    }
    /**
     * Builds a repository from the configured server list and asks it to update the congress. The
     * fragment is passed for both listener parameters, so results return through onStatusChanged,
     * onUpdateFinished and onUpdateFailed. A SyncException is only printed, and the entry keeps
     * its downloading status.
     */
    private void downloadCongress(Congress c) {
        showNoInternetMessage();
        String[] repositories = getContext().getResources()
                .getStringArray(R.array.delta3_servers);
        CongressRepository repo = new CongressRepository(c, repositories);
        try {
            repo.updateIfNeeded(
                    getContext().getApplicationContext(),
                    this,
                    this,
                    null,
                    true
                    );
        } catch (SyncException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it works with any context. It makes the channel current and subscribes to the
     * congress's messaging topic, so id 42 gives "C4ME42". It then opens the agenda, and finally
     * tells bus listeners that the set of congresses changed.
     */
    public static void subscribeAndOpen(ChannelConfig config, Context context) {
            selectedId = null;
            AccountUtils.setCurrentChannel(context, config);
            String topic = "C4ME"+config.getCongress().getId();
            AppLog.info(CongressDownloadTask.class.getSimpleName(), "Subscribing to topic: " + topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            Intent i = new Intent(context, AgendaSherlockFragmentActivity.class);
            i.putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, config.getCongressId());
            i.putExtra(CongressMainActivity.CURRENT_CONGRESS_CUSTOM_EXTRA, config.isCustomApp());
            // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context, such
            // as the application context passed from onUpdateFinished's caller path.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
            // A congress that collects statistics asks for the user's consent once.
            Congress congress = config.getCongress();
            // The consent dialog opens only when params has "stats" set to "on" and no answer is
            // stored for this congress name.
            if (congress.getParams() != null && "on".equals(congress.getParams().get("stats"))
                    && !AccountUtils.hasStatsAnswer(context, congress.getName())) {
                context.startActivity(new Intent(context, StatsQuestionDialog.class).putExtra("cName", congress.getName())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            Bus.getInstance().post(new CongressesChangedEvent());

    }

    /**
     * Asks the server for fresh data on every stored congress id and replaces the map entries by
     * id. Keys 3, 7 and 9 produce the list "3,7,9" in the Hashtable's iteration order.
     */
    private void fillMissingCongresses(Hashtable<Integer, Congress> localCongresses, Context context) {
        try {
            StringBuilder ids = new StringBuilder();
            int total = localCongresses.keySet().size();
            for (Integer k : localCongresses.keySet()) {
                total--;
                // Counting down from the key total leaves the last key without a trailing comma.
                if (total > 0) {
                    ids.append(k).append(",");
                } else {
                    ids.append(k);
                }
            }
            String httpResponse = NetworkClient
                    .get("/availableCon2/resources/entities.tcongresses/ids/"
                            + ids.toString(), context);
            ArrayList<Congress> events = parseCongresses(httpResponse, context, true);
                if (events != null) {
                    for (Congress c : events) {
                            localCongresses.put(c.getId(), c);
                        }
                }
        } catch (Exception exc) {
            // stored data is used as it is
        }
    }
    /**
     * Sets the status on an entry, and the progress too while it downloads. Ids not in the list
     * are ignored.
     */
    private void updateItem(int idefix, CongressEvent event) {
        if(positionById != null && congresses != null && positionById.containsKey(idefix)) {
            int index = positionById.get(idefix);
            congresses.get(index).setStatus(event.getStatus());
            // Progress is copied only while the entry is downloading; other statuses keep whatever
            // progress it had.
            if(event.getStatus() == CongressEntry.STATUS_DOWNLOADING)
            {
                congresses.get(index).setProgress(event.getProgress());
            }
            if(adapter != null) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Captures the filter and context when it is created, but reads the outer page counter only
     * when doInBackground runs.
     */
    private class LoadTask extends AsyncTask<Void, Void, LoadResult> {
        CongressFilter query;
        Context context;
        public LoadTask(CongressFilter query, Context context) {
            this.query = query;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            loading = true;

        }

        @Override
        protected LoadResult doInBackground(Void... params) {
            LoadResult result = new LoadResult();
            try {
                // An offline load is always complete. An online page is complete when it holds
                // fewer than 10 entries, so 7 entries end paging, while exactly 10 allow another
                // request that may come back empty.
                if (query.isOffline()) {
                    result = loadOffline(result, context, new CancelChecker(this));
                    if (isCancelled()) {
                        return null;
                    }
                    result.complete = true;
                } else {
                    result = loadFromServer(result, context, query.getQuery(), page, 10,
                            new CancelChecker(this));
                    if (isCancelled()) {
                        return null;
                    }
                    if (result.congresses != null && result.congresses.size() < 10) {
                        result.complete = true;
                    }
                }
            } catch (Exception e) {
                // Any exception from network, parsing or dates lands here, and onPostExecute then
                // reports only the error, even if some entries were parsed.
                result.error = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            // Runs only for tasks that were not cancelled. Pages are appended to the existing list
            // and their positions merged into the map, which stays consistent because pages arrive
            // in order.
            loading = false;
            if (result.error == null) {
                if(congresses == null) {
                    congresses = result.congresses;
                } else {
                    congresses.addAll(result.congresses);
                }
                if(positionById == null) {
                    positionById = result.positions;
                } else {
                    positionById.putAll(result.positions);
                }
                loaded = true;
                hasMore = result.complete;
                // A failed load leaves page unchanged, so the next loadMore asks for the same page
                // again.
                page++;
                if (callbacks != null) {
                    callbacks.onDataReady();
                }
                if(!query.isOffline()) {
                    // Only server loads are broadcast, tagged with this instance's hash code so
                    // that metadataUpdateEvent can skip the fragment's own post.
                    bus.post(new CongressMetadataEvent(result.congresses, CongressListFragment.this.hashCode()));
                }
            } else {
                if (callbacks != null) {
                    callbacks.onError(result.error);
                }
            }
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
        // Unregistering and cancelling together stop both bus events and a pending load from
        // touching the fragment after it is destroyed.
        bus.unregister(this);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that arrive while the retained fragment is detached are kept in the fields but
        // not reported.
        callbacks = null;
    }
    /**
     * Resets the entry to its default status through the bus; a null congress is ignored.
     */
    @Override
    public void onUpdateFailed(Congress congress) {
            if(congress==null) {
                return;
            }
            Bus.getInstance().post(new CongressEvent(congress.getId(), CongressEntry.STATUS_DEFAULT, 0));
    }
    /**
     * The id must be present in positionById, or unboxing the missing index throws. A stored
     * congress is opened, and any exception thrown while opening is discarded. Otherwise a local
     * database triggers a download task, an outdated app version shows the new-version dialog, and
     * anything else starts a repository download.
     */
    public void onCongressClicked(int idefix, Context context) {
        selectedId = idefix;
        int index = positionById.get(idefix);
        CongressEntry entry = congresses.get(index);
        Congress clicked = entry.getCongress();
            if(AccountUtils.isStored(context, clicked)) {
                try {
                    entry.setStatus(CongressEntry.STATUS_DOWNLOADED);
                    if (adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                    subscribeAndOpen(new ChannelConfig(idefix, clicked), context);
                } catch (Exception someException) {}
            } else {
                // Posting downloading at 0 first shows progress at once; the branch that does not
                // download later posts default again.
                bus.post(new CongressEvent(idefix, CongressEntry.STATUS_DOWNLOADING, 0));
                if (AccountUtils.findDatabase(context, clicked.getName()) != null) {
                    new CongressDownloadTask(
                            getContext().getApplicationContext()).execute(
                            clicked, true);
                } else {
                    if (clicked.getVersion() != null
                            && PrefsUtils.needsUpdate(context, deviceToken,
                            clicked.getVersion())) {
                        Intent i = new Intent(context,
                                NewAppVerQuestionDialog.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        // The entry returns to its default status because no download starts while
                        // the new-version dialog is shown.
                        bus.post(new CongressEvent(idefix, CongressEntry.STATUS_DEFAULT, 0));
                    } else {
                        downloadCongress(clicked);
                    }
                }
            }

    }
    /**
     * Negative values are ignored, and any other value is posted as the download progress of this
     * congress.
     */
    @Override
    public void onStatusChanged(int action, Congress congress) {
        if(action>=0) {
            Bus.getInstance().post(new CongressEvent(congress.getId(), CongressEntry.STATUS_DOWNLOADING, action));
        }
    }
    public ArrayList<CongressEntry> getCongresses() {
        return congresses;
    }

    /**
     * Cancels any running load and resets paging to page 0. Both the list and the map are cleared,
     * and the adapter is notified so it shows nothing until the new first load finishes.
     */
    public void reload(CongressFilter query, Context context) {
        if(loadTask!=null) {
            loadTask.cancel(true);
        }
        this.query = query;
        loaded = false;
        hasMore = false;
        page = 0;
        congresses = null;
        positionById = null;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadTask = new LoadTask(this.query, context);
        loadTask.execute();

    }

    /**
     * Neither checks nor cancels a running load, so callers use isLoading to avoid starting a
     * second task for the same page.
     */
    public void loadMore(Context context) {
        if(!hasMore) {
            loadTask = new LoadTask(this.query, context);
            loadTask.execute();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Copies newer data from another instance's server load into matching entries here. Ids that
     * are not listed are skipped, and so are this instance's own events.
     */
    @Subscribe
    public void metadataUpdateEvent(CongressMetadataEvent event) {
        if(event.getSenderId() == hashCode()) {
            return;
        }
        ArrayList<CongressEntry> updates = event.getEntries();
        if(positionById != null && congresses != null
                && !congresses.isEmpty()
                && updates !=null
                && !updates.isEmpty()){
            for(CongressEntry ce : updates) {
                Integer position = positionById.get(ce.getId());
                if(position != null) {
                    congresses.get(position).updateCongress(ce);
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }
    /**
     * Implemented by the target fragment. onEmpty is called only when removeCongress empties the
     * list.
     */
    interface TaskCallbacks {
        void onDataReady();
        void onEmpty();
        void onError(Exception e);
    }

    /**
     * Posts the opened status first, which removes the entry from offline lists. It clears the
     * current channel when it is this congress and asks before deleting stored meeting times.
     * Statistics logs are deleted when "stats" is "on". Finally it removes either this one channel
     * or the whole congress.
     */
    public void onCongressOpened(Congress congress, Context context) {
        bus.post(new CongressEvent(congress.getId(), CongressEntry.STATUS_OPENED, 0));
        if (congress.getId() == AccountUtils.getCurrentChannel(context)
                .getCongressId()) {
            AccountUtils.clearCurrentChannel(context);
        }
        if (congress.getParams() != null && congress.getParams().containsKey("b2match")
                && congress.getParams().get("b2match")
                .equals("true")) {
            Map<String, Long> timesMap = AccountUtils.getMeetingTimes(context, congress.getName());
            // With no stored meeting times, there is nothing to ask about, so meetings are
            // disabled and analytics cleared directly.
            if(timesMap != null && timesMap.size()>0) {
                Intent i2 = new Intent(
                        context,
                        DelB2MatchQuestionDialog.class);
                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i2.putExtra("cName",
                        congress.getName());
                startActivity(i2);
            } else {
                AccountUtils.setMeetingsEnabled(context, congress.getName(), false);
                Analytics.getInstance().clearCongress(context, congress.getName());
            }
        }
        if (congress.getParams() != null
                && congress.getParams().containsKey("stats")
                && congress.getParams().get("stats")
                .equals("on")) {
            new LogDeleteTask(
                    context)
                    .execute(new String[]{ congress
                            .getName() });
        }
        int channels = AccountUtils.countChannels(congress.getName(), context);
        // When more than one channel shares the congress name, only this channel is deleted and
        // the entry goes back to default. A single channel leads to the full cleanup task.
        if (channels > 1) {
            AccountUtils.deleteChannel(context, congress.getId());
            AccountUtils.updateChannels(context, congress);
            bus.post(new CongressEvent(congress.getId(), CongressEntry.STATUS_DEFAULT, 0));
        } else {
            new CongressCleanupTask(congress, context).execute();
        }
    }
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
    /**
     * Offline lists reload completely when a congress finishes downloading, so it appears in
     * sorted order, and drop an entry once it is opened. Online lists update the entry in place.
     */
    @Subscribe
    public void statusUpdateEvent(CongressEvent event) {
        if(query.isOffline()) {
            if (event.getStatus() == CongressEntry.STATUS_DOWNLOADED) {
                reload(query, getContext());
            }
            if (event.getStatus() == CongressEntry.STATUS_OPENED) {
                removeCongress(event.getCongressId());
            }
        } else {
            updateItem(event.getCongressId(), event);
        }
    }

    /**
     * On success the congress opens only while the fragment has a context and an adapter;
     * otherwise nothing happens. On failure the entry returns to its default status.
     */
    @Override
    public void onUpdateFinished(boolean ok, Date currentDate, Congress congress) {
        if(ok && getContext() != null && adapter!=null) {
                ChannelConfig config = new ChannelConfig();
                config.setCongressId(congress.getId());
                config.setCongress(congress);
                subscribeAndOpen(config, getContext());
        }
        if(!ok)
        {
            bus.post(new CongressEvent(congress.getId(), CongressEntry.STATUS_DEFAULT, 0));
        }
    }
    /**
     * The host must set a target fragment that implements TaskCallbacks before attaching;
     * otherwise attaching throws IllegalStateException.
     */
    @Override
    public void onAttach(Context context) {
        AppLog.debug("Task", "onAttach starts..");
        super.onAttach(context);
        if (!(getTargetFragment() instanceof TaskCallbacks)) {
            throw new IllegalStateException("Target fragment must implement " +
                    "the TaskCallbacks interface.");
        }
        callbacks = (TaskCallbacks) getTargetFragment();
    }
    /**
     * Retaining the instance keeps a running LoadTask and the loaded list across configuration
     * changes. The device token used for version checks is read once here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        deviceToken = PrefsUtils.getDeviceToken(getContext());
        bus.register(this);
    }
}
