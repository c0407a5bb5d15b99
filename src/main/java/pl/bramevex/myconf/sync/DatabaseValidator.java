/*
 * Checks that the database file at a path opens read-only and contains the congress, conference
 * and exhibition tables, returning true only when all three queries succeed. Empty input or a lost
 * context gives false without opening anything. SQLite and null-pointer errors are logged to
 * Crashlytics and rethrown as SyncException.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class DatabaseValidator {
	/**
	 * Only a weak reference is kept, so validate returns false once the context has been
	 * garbage-collected.
	 */
	private WeakReference<Context> contextRef = null;
	private String databasePath = null;

	public static DatabaseValidator create(Context context, String databasePath) {
		return new DatabaseValidator(context, databasePath);
	}

	private DatabaseValidator(Context context, String databasePath) {
		this.contextRef = new WeakReference<>(context);
		this.databasePath = databasePath;
	}

	/**
	 * Synchronized on the instance, so two validate calls on the same validator do not run at the
	 * same time.
	 */
	public synchronized boolean validate() throws SyncException {
		if (databasePath == null || databasePath.isEmpty()) {
			FirebaseCrashlytics.getInstance().log("The databasePath is null or empty");
			return false;
		}
		if (contextRef.get() == null) {
			return false;
		}
		SQLiteDatabase sqliteDb = null;
		try {
			sqliteDb = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			// The queries only show that the tables exist; their cursors are closed unread.
			sqliteDb.rawQuery("select * from congress", null).close();
			sqliteDb.rawQuery("select * from conference", null).close();
			sqliteDb.rawQuery("select * from exhibition", null).close();
			sqliteDb.close();
			return true;
		} catch (SQLiteException | NullPointerException e) {
			try {
				if (sqliteDb.isOpen()) {
					sqliteDb.close();
				}
			} catch (NullPointerException error) {
				throw new SyncException(error.getMessage());
			}
			// The path is included in the log so the failing file can be identified in the crash
			// report.
			FirebaseCrashlytics.getInstance().log("There was a problem in validate method (databasePath: " + databasePath + ")");
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new SyncException(e.getMessage());
		}
	}
}
