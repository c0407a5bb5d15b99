package pl.bramevex.myconf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.bramevex.myconf.common.CongressMainActivity;

/** Test helpers: let background work and the main looper run, and find text on a screen. */
public class Screens {

    /** Runs the main looper, with real time for background threads, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms looper time plus 100 ms sleep: about 10 s of looper time and 10 s
        // of real time at most.
        for (int i = 0; i < 100; i++) {
            // idleFor advances the paused looper's clock and runs due tasks. The sleep lets real
            // background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The first shown text view whose text contains the text, or null. */
    public static TextView findText(View view, String text) {
        // A view counts when shown, or when it is a root or not attached, so text in layouts not
        // yet in a window is still found.
        if (view instanceof TextView && (view.isShown() || view.getParent() == null || !view.isAttachedToWindow()) && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        // Depth-first, children in index order; the first match wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The intent the congress's menu opens a screen of the installed congress (id 101) with. */
    public static Intent intent(Class<? extends Activity> screen) {
        // 101 is the id that TestDatabases.installCongress gives the stub congress.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, 101);
    }

    /** A screen of the installed congress (id 101), opened as the congress's menu opens it. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, intent(screen)).setup().get();
    }

    /** A rule: the device's time zone as a test sets it, and the JVM's own again after the test. */
    public static class DeviceZone extends org.junit.rules.ExternalResource {
        /**
         * Captured when the rule is created, before any test calls set().
         */
        private final java.util.TimeZone original = java.util.TimeZone.getDefault();

        public void set(String id) {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(id));
        }

        @Override
        protected void after() {
            java.util.TimeZone.setDefault(original);
        }
    }
}
