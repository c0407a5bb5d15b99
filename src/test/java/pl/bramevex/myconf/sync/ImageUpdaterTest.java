/*
 * Checks that ImageUpdater saves images stored as Base64 in image_bytes to files in an app
 * directory. It must record each file's location in image_data, clear the stored bytes, and leave
 * a row whose link cannot be fetched unchanged. deleteCache must remove the saved files.
 * refreshImages is expected to give the number of images saved: 1 for the stored image and 0 for
 * the unreachable link.
 */
package pl.bramevex.myconf.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.bramevex.myconf.TestDatabases;

@RunWith(RobolectricTestRunner.class)
public class ImageUpdaterTest {

    @Test
    public void movesDatabaseImagesIntoFilesAndBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("images.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = TestDatabases.create(file);
        // Image 4 has no link, so its content can come only from image_bytes.
        db.execSQL("INSERT INTO image_data (id, image_link) VALUES (4, NULL)");
        // base64 of "logo" split by a literal backslash-n, as the server stores long values
        db.execSQL("INSERT INTO image_bytes (id, image_bytes, image_name) VALUES (4, 'bG9n\\nbw==', 'logo.png')");

        ImageUpdater updater = new ImageUpdater("c1_images", context, db);
        assertEquals(1, updater.refreshImages());

        // The file is named by the image id inside the directory named in the constructor. The
        // stored location is that directory name, a slash and the id: c1_images/4.
        File image = new File(context.getDir("c1_images", Context.MODE_PRIVATE), "4");
        assertArrayEquals("logo".getBytes("UTF-8"), Files.readAllBytes(image.toPath()));
        try (Cursor c = db.rawQuery("SELECT image_location FROM image_data WHERE id=4", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("c1_images/4", c.getString(0));
        }
        try (Cursor c = db.rawQuery("SELECT image_bytes FROM image_bytes WHERE id=4", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.isNull(0));
        }
        // an image whose server cannot be reached keeps its link for the next refresh
        db.execSQL("INSERT INTO image_data (id, image_link) VALUES (5, 'http://127.0.0.1:1/map.png')");
        assertEquals(0, updater.refreshImages());
        try (Cursor c = db.rawQuery("SELECT image_link FROM image_data WHERE id=5", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("http://127.0.0.1:1/map.png", c.getString(0));
        }
        db.close();

        assertTrue(updater.deleteCache());
        assertFalse(image.exists());
    }
}
