package pl.bramevex.myconf;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Builds congress databases for tests from the stub server's schema file. */
public class TestDatabases {

    public static SQLiteDatabase create(File file) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        String schema = new String(Files.readAllBytes(Paths.get("stubs/server/congress-schema.sql")), "UTF-8");
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        }
        return db;
    }
}
