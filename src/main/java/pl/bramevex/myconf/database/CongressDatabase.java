package pl.bramevex.myconf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** A congress's SQLite file, named by the congress's database name, in the app's databases folder. */
public class CongressDatabase {

    private final SQLiteDatabase database;

    private CongressDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static CongressDatabase getInstance(Context context, String databaseName) {
        return new CongressDatabase(SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE));
    }

    public static boolean deleteDatabase(Context context, String databaseName) {
        return context.deleteDatabase(databaseName);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
    }
}
