package helpers.ui.activity.lifecycle.observer;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the activity in the foreground; a pausing activity detaches itself. */
public class AppObserver {

    private static WeakReference<Activity> foreground = new WeakReference<>(null);

    public static synchronized void detach(Activity activity) {
        if (foreground.get() == activity) {
            foreground = new WeakReference<>(null);
        }
    }
}
