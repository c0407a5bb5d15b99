package pl.bramevex.myconf.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** One read/write lock per congress database name: readers share it, an update takes it alone. */
public class DatabaseLocks {

    private static final Map<String, ReentrantReadWriteLock> LOCKS = new HashMap<>();

    /**
     * Synchronized so that first calls for one name all get a single lock. Entries are never
     * removed.
     */
    public static synchronized ReentrantReadWriteLock getLock(String databaseName) {
        ReentrantReadWriteLock lock = LOCKS.get(databaseName);
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
            LOCKS.put(databaseName, lock);
        }
        return lock;
    }
}
