/*
 * Walks the app's screens starting from the launcher. Each activity is built and set up with the
 * intent the previous one started. The main looper and real time are then advanced until it starts
 * another activity, finishes, or about 10 seconds pass. At most 10 screens are captured, and the
 * walk stops early when a screen starts nothing.
 */
package pl.bramevex.myconf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.CongressServer;

/**
 * The program's start (README): the stub congress server, then the launcher activity of the manifest under Robolectric as the host.
 * Each screen it reaches is printed and saved as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        CongressServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            System.out.println("START: the manifest declares no launcher activity yet");
            return;
        }
        new File("target/screens").mkdirs();
        // The walk ends when getNextStartedActivity finds no intent or when the tenth screen has
        // been saved.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = null;
            // Both steps are needed: idleFor runs queued main-thread work in fake time, and sleep
            // gives background threads real time. peekNextStartedActivity leaves the intent queued
            // for getNextStartedActivity below.
            for (int wait = 0; wait < 100 && next == null && !activity.isFinishing(); wait++) {
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                next = shadowOf(activity).peekNextStartedActivity();
            }
            // One more second after the wait lets pending layout and drawing finish before the
            // capture.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
            shadowOf(activity.getMainLooper()).idle();
            String name = String.format("target/screens/%02d-%s.png", screen, type.getSimpleName());
            save(activity, name);
            System.out.println("SCREEN " + screen + ": " + type.getName() + " -> " + name);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and max(1, ...) keeps createBitmap
        // from rejecting a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
