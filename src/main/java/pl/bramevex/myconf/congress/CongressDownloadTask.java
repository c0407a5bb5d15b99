package pl.bramevex.myconf.congress;

import android.content.Context;
import android.os.AsyncTask;

import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.fragments.CongressListFragment;
import pl.bramevex.myconf.fragments.CongressesFragment.CongressEntry;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.sync.ItemLoader;

/**
 * Registers a congress whose database is already on the device but not stored as a congress
 * (loading its rankings, and its images when asked), then opens it.
 */
public class CongressDownloadTask extends AsyncTask<Object, Void, Congress> {

    private final Context context;

    public CongressDownloadTask(Context context) {
        this.context = context;
    }

    /** Arguments: the Congress and whether to load its images (Boolean). */
    @Override
    protected Congress doInBackground(Object... params) {
        // params[0] must be the Congress. A null or non-Boolean params[1] counts as false, so
        // images are skipped.
        Congress congress = (Congress) params[0];
        if (Boolean.TRUE.equals(params[1])) {
            new ItemLoader(context).loadWithImages(congress);
        } else {
            new ItemLoader(context).load(congress);
        }
        return congress;
    }

    @Override
    protected void onPostExecute(Congress congress) {
        // This runs on the main thread after loading. The stored status is posted before the
        // congress opens, and progress is 0 because it only carries a percentage while
        // downloading.
        Bus.getInstance().post(new CongressEvent(congress.getId(), CongressEntry.STATUS_DOWNLOADED, 0));
        CongressListFragment.subscribeAndOpen(new ChannelConfig(congress.getId(), congress), context);
    }
}
