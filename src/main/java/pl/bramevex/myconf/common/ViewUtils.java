package pl.bramevex.myconf.common;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class ViewUtils {

    /**
     * Fades the view in over the given milliseconds: mode 1 (content) slows down at the end, mode 2
     * (progress indicators) runs evenly.
     */
    public static void applyEntryAnimation(View view, int mode, int durationMillis) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMillis)
                .setInterpolator(mode == 1 ? new DecelerateInterpolator() : new LinearInterpolator());
    }
}
