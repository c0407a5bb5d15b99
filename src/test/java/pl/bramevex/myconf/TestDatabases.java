/*
 * Creates SQLite databases for tests by running SQL script files from the stub server tree: the
 * schema first, then each named congress's data file in argument order. installCongress builds the
 * database in the app's database directory, then registers it the way an update does, by loading
 * items, saving version 3 and making it the current channel.
 */
package pl.bramevex.myconf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.sync.ItemLoader;

/** Builds congress databases for tests from the stub server's schema file and, if named, a congress's data. */
public class TestDatabases {

    public static SQLiteDatabase create(File file, String... congressData) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        run(db, "stubs/server/congress-schema.sql");
        for (String name : congressData)
            run(db, "stubs/server/data/" + name + ".sql");
        return db;
    }

    /** The stub's running congress pncwa2021 (id 101) installed as the app installs it (version 3), and made current. */
    public static Congress installCongress(Context context, String... params) throws Exception {
        context.getDatabasePath("pncwa2021").getParentFile().mkdirs();
        // Only the file is needed at this point, so the returned handle is closed right away.
        create(context.getDatabasePath("pncwa2021"), "pncwa2021").close();
        Congress congress = new Congress(new Date(), new Date(System.currentTimeMillis() + 2 * 86400000L), "pncwa2021", 101, 1,
                "pncwa2021", "Congress of Nurses and Carers", "Poznan", "3");
        HashMap<String, String> map = new HashMap<>();
        // params are read as key/value pairs; for example, ("a", "1", "b") stores a=1 and ignores
        // the unpaired last entry.
        for (int i = 0; i + 1 < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        congress.setParams(map);
        congress.setJson(new JSONObject().put("id", 101));
        new ItemLoader(context).loadWithImages(congress);
        AccountUtils.saveCongressVersion(context, "pncwa2021", "3");
        AccountUtils.setCurrentChannel(context, new ChannelConfig(101, congress));
        return congress;
    }

    private static void run(SQLiteDatabase db, String path) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        // Whole-line -- comments are removed first. Statements are then split only at a semicolon
        // followed by a line break, so a semicolon inside a line does not split, and blank pieces
        // are skipped.
        for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        }
    }
}
