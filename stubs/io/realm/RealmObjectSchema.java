/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * One class in a migration. The model class already has every field, so adding a field resets it on
 * the stored objects to Realm's default (0/false, null, empty list).
 */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Store store;
    private final Class<?> clazz;

    RealmObjectSchema(Store store, Class<?> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        store.checkWrite();
        Field f = Store.field(clazz, fieldName);
        Object zero = f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null;
        for (RealmObject o : objects()) Store.set(o, f, zero);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        store.checkWrite();
        Field f = Store.field(clazz, fieldName);
        for (RealmObject o : objects()) {
            RealmList<Object> l = new RealmList<>();
            l.owner = store;
            Store.set(o, f, l);
        }
        return this;
    }

    /** Calls the function with every stored object of this class. */
    public RealmObjectSchema transform(Function function) {
        for (RealmObject o : objects()) function.apply(new DynamicRealmObject(o));
        return this;
    }

    /** true: every stored object must be linked from exactly one parent; the class's own table goes away. */
    public RealmObjectSchema setEmbedded(boolean embedded) {
        if (embedded) store.makeEmbedded(clazz);
        return this;
    }

    private java.util.List<RealmObject> objects() {
        synchronized (store) {
            return store.objectsOf(clazz);
        }
    }
}
