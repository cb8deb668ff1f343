/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base class of the model classes; the store keeps the instances themselves. */
public abstract class RealmObject implements RealmModel {
    transient volatile Store $store; // null: unmanaged
    transient volatile boolean $deleted;
    final transient List<Store.Reg<RealmObjectChangeListener<RealmModel>>> $listeners = new CopyOnWriteArrayList<>();

    protected RealmObject() {
        Store.register(getClass());
    }

    public final void deleteFromRealm() {
        Store s = $store;
        if (s == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if ($deleted) throw new IllegalStateException("Object malformed: missing object in Realm. It was deleted.");
        s.delete(this);
    }

    /** False once the object was deleted; unmanaged objects are valid. */
    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject o) || !o.$deleted;
    }

    /** The listener gets the object after each committed transaction that changed or deleted it. */
    @SuppressWarnings("unchecked")
    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        RealmObject o = managed(object, listener);
        o.$listeners.add(new Store.Reg<>((RealmObjectChangeListener<RealmModel>) (RealmObjectChangeListener<?>) listener));
        synchronized (o.$store) {
            o.$store.watchedObjects.add(o);
        }
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmObjectChangeListener<E> listener) {
        RealmObject o = managed(object, listener);
        o.$listeners.removeIf(r -> r.listener == listener);
        if (o.$listeners.isEmpty()) synchronized (o.$store) {
            o.$store.watchedObjects.remove(o);
        }
    }

    private static RealmObject managed(Object object, Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (!(object instanceof RealmObject o) || o.$store == null)
            throw new IllegalArgumentException("Cannot add or remove a listener on an unmanaged RealmObject (created outside of Realm)");
        return o;
    }
}
