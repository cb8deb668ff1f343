/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import java.util.Date;
import java.util.UUID;

/** Reads and writes a stored object's fields by name. */
public class DynamicRealmObject {
    final RealmObject object;

    DynamicRealmObject(RealmObject object) {
        this.object = object;
    }

    private Object get(String fieldName) {
        return Store.get(object, Store.field(object.getClass(), fieldName));
    }

    private void set(String fieldName, Object value) {
        if (object.$store != null) object.$store.checkWrite();
        Store.set(object, Store.field(object.getClass(), fieldName), value);
    }

    public int getInt(String fieldName) {
        Object v = get(fieldName);
        if (v == null) throw new IllegalStateException("Field '" + fieldName + "' is null");
        return ((Number) v).intValue();
    }

    public UUID getUUID(String fieldName) {
        return (UUID) get(fieldName);
    }

    /** The elements wrapped, in a new list: changing the list itself does not write to the object. */
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        RealmList<DynamicRealmObject> out = new RealmList<>();
        for (Object e : (RealmList<?>) get(fieldName)) out.items.add(new DynamicRealmObject((RealmObject) e));
        return out;
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, value);
    }

    public void setUUID(String fieldName, UUID value) {
        set(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value);
    }

    /** Replaces the field's list with the wrapped objects. */
    public void setList(String fieldName, RealmList<DynamicRealmObject> list) {
        RealmList<Object> l = new RealmList<>();
        for (DynamicRealmObject d : list) l.items.add(d.object);
        set(fieldName, l);
        if (object.$store != null) object.$store.adopt(object);
    }
}
