/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A live, read-only query result: it re-runs its query when read after any change to the store.
 * Iterators walk a snapshot, so objects can be deleted while iterating. Reading after the Realm was
 * closed throws IllegalStateException.
 */
public class RealmResults<E> extends AbstractList<E> {
    final Realm realm;
    private final RealmQuery<E> query;
    private List<E> cache;
    private long cachedVersion;
    private List<E> lastNotified; // guarded by the store
    private final List<Store.Reg<RealmChangeListener<RealmResults<E>>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private synchronized List<E> data() {
        realm.checkOpen();
        Store s = realm.store;
        long v = s.version;
        if (cache == null || v != cachedVersion || s.lock.isLocked()) {
            cache = query.evaluate();
            cachedVersion = v;
        }
        return cache;
    }

    @Override
    public E get(int index) {
        return data().get(index);
    }

    @Override
    public int size() {
        return data().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(data()).iterator();
    }

    /**
     * Called after each committed transaction that changed which objects match, their order, or any
     * matching object. Delivered through the registering thread's Looper if it has one, else directly
     * on the committing thread.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        realm.checkOpen();
        synchronized (realm.store) {
            if (listeners.isEmpty()) lastNotified = query.evaluate();
            listeners.add(new Store.Reg<>(listener));
            realm.store.watchedResults.add(this);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.removeIf(r -> r.listener == listener);
        if (listeners.isEmpty()) synchronized (realm.store) {
            realm.store.watchedResults.remove(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        synchronized (realm.store) {
            realm.store.watchedResults.remove(this);
        }
    }

    /** At commit, with the store locked. */
    void collectNotifications(Store s, List<Runnable> out) {
        if (realm.isClosed()) return;
        List<E> now = query.evaluate();
        boolean changed = !Store.sameItems(now, lastNotified);
        for (int i = 0; i < now.size() && !changed; i++) changed = s.changed((RealmObject) now.get(i));
        if (!changed) return;
        lastNotified = now;
        for (Store.Reg<RealmChangeListener<RealmResults<E>>> reg : listeners)
            out.add(() -> reg.deliver(() -> {
                if (listeners.contains(reg) && !realm.isClosed()) reg.listener.onChange(this);
            }));
    }
}
