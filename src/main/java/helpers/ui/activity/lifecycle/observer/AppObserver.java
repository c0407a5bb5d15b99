package helpers.ui.activity.lifecycle.observer;

import android.app.Activity;

/** Activity lifecycle observers; the app attaches none, so a pausing activity has nothing to let go of. */
public class AppObserver {

    /**
     * Does nothing: no observer is attached, so any activity may call it at any point.
     */
    public static void detach(Activity activity) {
    }
}
