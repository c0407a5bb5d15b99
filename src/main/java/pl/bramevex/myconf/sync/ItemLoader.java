/*
 * Saves a congress to account preferences, then reads its rankings from the congress database
 * while holding that database's read lock. The rankings are stored sorted through AccountUtils.
 * loadWithImages also creates the image files first on the same open handle, while load skips
 * images.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pl.bramevex.myconf.agenda.Ranking;
import pl.bramevex.myconf.data.query.ItemQuery;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ConferenceRef;

public class ItemLoader {
	private Context context;
	public ItemLoader(Context context) {
		this.context = context;
	}
	/**
	 * A null or empty list leaves the stored rankings unchanged.
	 */
	private void saveItems(ArrayList<Ranking> ranks, int congressId) {
		if (ranks != null) {
			if (ranks.size() > 0) {
				ArrayList<ConferenceRef> rankList = new ArrayList<ConferenceRef>();
				for (int i = 0; i < ranks.size(); i++) {
					ConferenceRef r = new ConferenceRef();
					r.setRank(ranks.get(i).getRank());
					r.setText(ranks.get(i).getText());
					rankList.add(r);
				}
				// A null comparator means natural ordering, so this depends on ConferenceRef being
				// Comparable; otherwise Collections.sort throws ClassCastException.
				Collections.sort(rankList, null);
				AccountUtils.saveRankings(context, rankList, congressId);
			}
		}
	}
	public void loadWithImages(Congress congress) {
		// The congress record is saved before the database is read, so it stays saved even if the
		// read below throws.
		AccountUtils.saveCongress(context, congress, congress.getData().toString());
		ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getDatabaseName()).readLock();
		// The lock is taken before the database opens and released in finally after it closes.
		// saveItems runs after the lock is released because it only writes preferences.
		readLock.lock();
		CongressDatabase db = null;
		ArrayList<Ranking> ranks;
		try {
			db = CongressDatabase.getInstance(context, congress.getDatabaseName());
			SQLiteDatabase sqlliteDb = db.getDatabase();
			// Images are refreshed before the rankings are read, both through the same open
			// handle.
			new ImageUpdater((congress.getDatabaseName() + "_images"), context, sqlliteDb).refreshImages();
			ranks = ItemQuery.loadRankings(context, congress.getConferenceId(), sqlliteDb);
		} finally {
			if (db != null) db.close();
			readLock.unlock();
		}
		saveItems(ranks, congress.getId());
	}
	public void load(Congress congress) {
		AccountUtils.saveCongress(context, congress, congress.getData().toString());
		ReentrantReadWriteLock.ReadLock readLock = DatabaseLocks.getLock(congress.getDatabaseName()).readLock();
		readLock.lock();
		CongressDatabase db = null;
		ArrayList<Ranking> ranks;
		try {
			db = CongressDatabase.getInstance(context, congress.getDatabaseName());
			SQLiteDatabase sqlliteDb = db.getDatabase();
			ranks = ItemQuery.loadRankings(context, congress.getConferenceId(), sqlliteDb);
		} finally {
			if (db != null) db.close();
			readLock.unlock();
		}
		saveItems(ranks, congress.getId());
	}
}
