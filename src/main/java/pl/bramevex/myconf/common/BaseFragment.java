package pl.bramevex.myconf.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import pl.bramevex.myconf.sync.DatabaseLocks;

/** A fragment inside a congress: it knows the congress from its host and whether its database is being updated. */
public class BaseFragment extends Fragment {

    protected CongressContext congress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CongressProvider) {
            congress = new CongressContext(((CongressProvider) context).getCongressParams());
        }
    }

    /** True while an update swaps the congress's database in, so nothing should read it now. */
    protected boolean isUpdateInProgress() {
        return congress != null && DatabaseLocks.getLock(congress.getConfig().getDatabaseName()).isWriteLocked();
    }

    /** Called when the fragment's pane or tab is shown; only a shown fragment adds to the menu. */
    public void setDetailsVisible(boolean visible) {
        setMenuVisibility(visible);
    }
}
