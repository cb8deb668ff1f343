/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

/** The store as seen by a migration: classes by simple name. */
public class DynamicRealm {
    private final Store store;
    private final RealmSchema schema;

    DynamicRealm(Store store) {
        this.store = store;
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Creates an object of a class without primary key (embedded classes allowed, as during a migration). */
    public DynamicRealmObject createObject(String className) {
        Class<?> c = Store.resolve(className);
        if (c == null) throw new IllegalArgumentException("Class '" + className + "' does not exist.");
        return new DynamicRealmObject((RealmObject) store.create(c, false, null, true));
    }
}
