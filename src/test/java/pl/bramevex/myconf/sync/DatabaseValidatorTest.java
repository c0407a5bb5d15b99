/*
 * Checks that DatabaseValidator accepts a database built from the stub schema. It must throw
 * SyncException for a database whose only table is a one-column congress table, and return false
 * for an empty path without throwing.
 */
package pl.bramevex.myconf.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.bramevex.myconf.TestDatabases;

@RunWith(RobolectricTestRunner.class)
public class DatabaseValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void acceptsACongressDatabase() throws Exception {
        File file = context.getDatabasePath("valid.db");
        // The databases folder is created first so the file can be written there.
        file.getParentFile().mkdirs();
        TestDatabases.create(file).close();
        assertTrue(DatabaseValidator.create(context, file.getPath()).validate());
    }

    @Test
    public void refusesAFileWithoutTheCongressTablesAndAnEmptyPath() throws Exception {
        File file = context.getDatabasePath("other.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE congress (id INTEGER)");
        db.close();
        try {
            DatabaseValidator.create(context, file.getPath()).validate();
            // fail() is reached only if validate returns instead of throwing.
            fail();
        } catch (SyncException expected) {
        }
        assertFalse(DatabaseValidator.create(context, "").validate());
    }
}
