/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

/** Schemas of the model classes, looked up by simple class name. */
public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    /** The schema of a known model class (any class extending RealmObject that the process has seen), else null. */
    public RealmObjectSchema get(String className) {
        Class<?> c = Store.resolve(className);
        return c == null ? null : new RealmObjectSchema(store, c);
    }

    public RealmObjectSchema create(String className) {
        Class<?> c = Store.resolve(className);
        if (c == null) throw new IllegalArgumentException("No model class named '" + className + "' was found.");
        return new RealmObjectSchema(store, c);
    }
}
