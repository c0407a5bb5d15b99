/*
 * Creates an empty frame, then on first creation reads the venue's maps on a background thread.
 * The read happens under the congress database's read lock. The maps go to a FloorplansFragment
 * placed in that frame. With exhibition_only set, maps without a stands id are dropped. The result
 * is posted back to the main thread and shown only if the fragment is still added and at least one
 * map was found.
 */
package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.common.BaseFragment;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.myconf.venue.Venue;
import pl.bramevex.myconf.venue.db.VenueQueries;
import pl.bramevex.myconf.venuemaps.data.VenueMap;
import pl.bramevex.pncwa2021.R;

/** Loads the maps of the congress's venue and shows them in the maps browser; for the exhibition only the maps with stands. */
public class VenueMapFragment extends BaseFragment {

    public static VenueMapFragment newInstance(boolean exhibitionOnly) {
        VenueMapFragment fragment = new VenueMapFragment();
        Bundle args = new Bundle();
        args.putBoolean("exhibition_only", exhibitionOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The fixed id is what the child transaction targets with replace.
        frame.setId(R.id.maps_container);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After recreation, the child fragment manager restores the floorplans from saved state,
        // so they are not loaded again. Without a congress there is nothing to query.
        if (savedInstanceState != null || congress == null) {
            return;
        }
        boolean exhibitionOnly = requireArguments().getBoolean("exhibition_only");
        new Thread(() -> {
            ArrayList<VenueMap> maps = new ArrayList<>();
            // The lock is taken per database name from DatabaseLocks. While it is held, anyone
            // taking the write lock of the same database waits until the maps are read.
            ReentrantReadWriteLock.ReadLock lock = DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).readLock();
            lock.lock();
            try {
                CongressDatabase db = CongressDatabase.getInstance(requireContext(), congress.getConfig().getDatabaseName());
                Venue venue = VenueQueries.getVenue(requireContext(), congress.getConfig().getEventId(), db.getDatabase());
                // No venue means no cursor, which leaves the map list empty.
                Cursor cursor = venue == null ? null : VenueQueries.queryVenueMaps(requireContext(), venue.getId(), db.getDatabase());
                if (cursor != null) {
                    for (VenueMap map : VenueQueries.toVenueMaps(cursor)) {
                        if (!exhibitionOnly || map.getStandsId() != null) {
                            maps.add(map);
                        }
                    }
                }
                // The database is closed before the lock is released.
                db.close();
            } finally {
                lock.unlock();
            }
            // Fragment transactions must run on the main thread, so the result is posted there.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The fragment may have been detached during loading; with no maps the frame stays
                // empty.
                if (isAdded() && !maps.isEmpty()) {
                    // commitAllowingStateLoss avoids the exception a plain commit raises if state
                    // was already saved by the time the post runs.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.maps_container, FloorplansFragment.newInstance(maps, 0, requireContext())).commitAllowingStateLoss();
                }
            });
        }).start();
    }
}
