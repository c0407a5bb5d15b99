package pl.bramevex.myconf;

import android.content.res.Resources;

import pl.bramevex.pncwa2021.R;

/** The app as a build dedicated to the stub's congress 101 (dedicated_congress_id), for the keyword gate's tests. */
public class DedicatedBuild extends MyConfApp {

    private Resources resources;

    @Override
    public Resources getResources() {
        // Built once and cached, so every caller sees the same wrapped Resources.
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getInteger(int id) {
                    // Only dedicated_congress_id is overridden; every other lookup goes to the
                    // real resources.
                    return id == R.integer.dedicated_congress_id ? 101 : super.getInteger(id);
                }
            };
        }
        return resources;
    }
}
