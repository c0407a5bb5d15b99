/*
 * Reads the status bar and action bar heights in pixels from platform resources and the theme,
 * giving 0 when either is unavailable.
 */
package pl.bramevex.myconf.common.ui;

import android.app.Activity;
import android.util.TypedValue;

public class ScreenUtils {

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so 0 is returned.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveAttribute returns false when the theme does not define actionBarSize; the value
        // is then 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
