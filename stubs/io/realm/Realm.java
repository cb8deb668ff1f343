/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.io.File;

/**
 * A handle on the store of a configuration. As in Realm, getDefaultInstance() returns the same
 * instance per thread and counts references; close() releases one and the instance is closed when
 * none are left.
 */
public class Realm implements Closeable {
    private static volatile RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;
    final Store store;
    private final Thread thread;
    int refCount; // guarded by Store.STORES
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
        this.thread = Thread.currentThread();
    }

    /** Remembers the files directory (see writeCopyTo) and sets up the "default.realm" configuration. */
    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Store.filesDir = context.getFilesDir();
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /** Throws IllegalStateException until init() or setDefaultConfiguration() was called. */
    public static Realm getDefaultInstance() {
        RealmConfiguration c = defaultConfiguration;
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return Store.open(c);
    }

    /** Drops the data of the configuration (and the file filesDir/name); throws while an instance is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        return Store.delete(configuration);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        synchronized (Store.STORES) {
            if (closed || --refCount > 0) return;
            closed = true;
            store.instances.remove(thread, this);
        }
        synchronized (store) {
            store.watchedResults.removeIf(r -> r.realm == this);
        }
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** True when no top-level object is stored. */
    public boolean isEmpty() {
        checkOpen();
        synchronized (store) {
            for (java.util.List<RealmObject> t : store.tables.values()) if (!t.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Runs the block in a write transaction (one writer at a time per store). If it throws, every
     * change is rolled back and the exception is rethrown; otherwise listeners are notified.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkOpen();
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.rollback();
            throw e;
        }
        store.commit(true);
    }

    /** Creates a managed object with its @PrimaryKey field set; a duplicate key throws IllegalArgumentException. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.create(clazz, true, primaryKeyValue, false);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Writes the data to a JSON file (the stand-in's format, not Realm's). A store opened later whose
     * filesDir/name file is such a copy (an import copies it there) starts with that data.
     */
    public void writeCopyTo(File destination) {
        checkOpen();
        store.writeCopyTo(destination);
    }
}
