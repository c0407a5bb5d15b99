/*
 * Converts density-independent pixels to pixels and gives today's first and last millisecond in
 * the device's time zone.
 */
package pl.bramevex.myconf.common;

import android.content.Context;
import android.util.TypedValue;

import java.util.Calendar;
import java.util.Date;

public class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        // Scales by the display density; e.g. 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Midnight at the start of today, device time. */
    public static Date getDayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The last millisecond of today, device time. */
    public static Date getDayEnd() {
        // Adds one day in milliseconds minus 1 to midnight; e.g. 00:00:00.000 becomes
        // 23:59:59.999.
        return new Date(getDayStart().getTime() + 24L * 60 * 60 * 1000 - 1);
    }
}
