package pl.bramevex.myconf.planner.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;

/** Hands an agenda item to the device's calendar app, which lets the user save it. */
public class CalendarHelper {

    /**
     * A null begin or end time is left out of the intent. Title, description and location are put
     * in as given, null included.
     */
    public static void addEvent(String title, String description, String location, Long beginMillis, Long endMillis,
            Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        if (beginMillis != null) {
            // Unboxed, because these calendar extras are read as a primitive long.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginMillis.longValue());
        }
        if (endMillis != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis.longValue());
        }
        try {
            // This throws when no installed app handles ACTION_INSERT on events, which the catch
            // below absorbs.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no calendar app on the device: nothing to add to
        }
    }
}
