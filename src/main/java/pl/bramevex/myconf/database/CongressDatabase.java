package pl.bramevex.myconf.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A congress's SQLite file, named by the congress's database name, in the app's databases folder. */
public class CongressDatabase {

    private final SQLiteDatabase database;

    private CongressDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static CongressDatabase getInstance(Context context, String databaseName) {
        // The file is opened read-write and is not created, so a missing file throws. The caller
        // must close it.
        return new CongressDatabase(SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE));
    }

    public static boolean deleteDatabase(Context context, String databaseName) {
        // Returns whether the file was deleted.
        return context.deleteDatabase(databaseName);
    }

    /** The first column of the query's first row as a number: a count for the section checks. */
    public static int count(SQLiteDatabase database, String sql, String... args) {
        try (Cursor cursor = database.rawQuery(sql, args)) {
            // An empty result reads as 0, so the checks treat it as nothing present.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
    }
}
