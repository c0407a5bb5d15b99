/*
 * Gives agenda screens a shared list. A subclass only supplies rows through load; this class reads
 * them on a worker thread under the congress database's read lock, shows them on the main thread,
 * and routes a tap to a detail fragment. onResume triggers each reload, and the static needsReload
 * flag is cleared whenever rows are shown. Where details appear depends on the arguments and on
 * which containers the activity's layout holds.
 */
package pl.bramevex.myconf.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.callbacks.ActivityCallbacks;
import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.pncwa2021.R;

/** A list of agenda items read from the congress database; a session opens its events, a presentation its description. */
public abstract class AgendaFragment extends BaseFragment {

    /** Set when the congress data changed, so the lists reload when next shown. */
    public static boolean needsReload;

    /** A row: a heading (id -1), a session, or a presentation; or another item with the details shown when it is tapped. */
    protected static class Row {
        final String text;
        final int id;
        final boolean presentation;
        /**
         * When set, a tap shows this text instead of opening a session or presentation.
         */
        final String details;

        Row(String text, int id, boolean presentation) {
            this(text, id, presentation, null);
        }

        Row(String text, int id, boolean presentation, String details) {
            this.text = text;
            this.id = id;
            this.presentation = presentation;
            this.details = details;
        }

        /**
         * The ArrayAdapter shows each row by this text.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    private ListView list;
    private TextView empty;
    protected EditText filter;

    /** Arguments with the container that shows the details. */
    protected static Bundle detailArgs(int detailId) {
        // A subclass passes these to fix where its taps open; detailContainer reads the same key.
        Bundle args = new Bundle();
        args.putInt("detail_id", detailId);
        return args;
    }

    /** The rows, read on a background thread. */
    protected abstract List<Row> load(SQLiteDatabase db);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_list, container, false);
        list = view.findViewById(R.id.agenda_list);
        empty = view.findViewById(R.id.agenda_list_empty);
        filter = view.findViewById(R.id.agenda_list_filter);
        // The adapter's items are Rows, so the cast holds for every position.
        list.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> open((Row) parent.getItemAtPosition(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen, so data changed elsewhere shows up.
        reload();
    }

    protected void reload() {
        // With no congress or with an update running, the database is not read and the old rows
        // stay.
        if (congress == null || isUpdateInProgress()) {
            return;
        }
        new Thread(() -> {
            List<Row> rows = new ArrayList<>();
            // The lock comes from DatabaseLocks by database name. The database is opened, read and
            // closed while the read lock is held, and the finally block releases it even if
            // loading throws.
            ReentrantReadWriteLock.ReadLock lock = DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).readLock();
            lock.lock();
            try {
                CongressDatabase db = CongressDatabase.getInstance(requireContext(), congress.getConfig().getDatabaseName());
                rows.addAll(load(db.getDatabase()));
                db.close();
            } finally {
                lock.unlock();
            }
            // Views may only be touched on the main thread, so the rows are handed back through
            // the main looper.
            new Handler(Looper.getMainLooper()).post(() -> show(rows));
        }).start();
    }

    private void show(List<Row> rows) {
        // The fragment may have been detached while loading; in that case the result is dropped.
        if (getContext() == null) {
            return;
        }
        // The flag is cleared only once rows are actually shown.
        needsReload = false;
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The container that shows a tapped row's details: the detail pane, the tab's content, or else this list's own. */
    protected int detailContainer() {
        if (getArguments() != null && getArguments().containsKey("detail_id")) {
            return getArguments().getInt("detail_id");
        }
        // Prefers the details pane, then a tab host's content, and otherwise this fragment's own
        // container.
        return getActivity().findViewById(R.id.agenda_details_fragment) != null ? R.id.agenda_details_fragment
                : getActivity().findViewById(android.R.id.tabcontent) != null ? android.R.id.tabcontent : getId();
    }

    protected void open(Row row) {
        // A heading (negative id) without details does nothing. So does every tap when the
        // activity is not an ActivityCallbacks.
        if (row.id < 0 && row.details == null || !(getActivity() instanceof ActivityCallbacks)) {
            return;
        }
        // Details text wins; otherwise a presentation opens its description and a session its
        // events. The session fragment is also given the container.
        int container = detailContainer();
        ((ActivityCallbacks) getActivity()).replaceFragment(container, row.details != null ? EmptyStateFragment.newInstance(row.details, -1)
                : row.presentation ? EventDescriptionFragment.newInstance(row.id) : SessionEventsFragment.newInstance(row.id, container), 0, "Child");
    }
}
