package pl.bramevex.myconf;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Builds congress databases for tests from the stub server's schema file and, if named, a congress's data. */
public class TestDatabases {

    public static SQLiteDatabase create(File file, String... congressData) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        run(db, "stubs/server/congress-schema.sql");
        for (String name : congressData)
            run(db, "stubs/server/data/" + name + ".sql");
        return db;
    }

    private static void run(SQLiteDatabase db, String path) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        }
    }
}
