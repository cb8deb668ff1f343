/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

/** Conditions are ANDed; sort(field) is ascending with nulls first. Field names are checked against the class. */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Field sortField;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        Store.register(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, UUID value) {
        return match(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return match(fieldName, v -> Objects.equals(v, value));
    }

    /** An empty list or an empty string (null is not empty). */
    public RealmQuery<E> isEmpty(String fieldName) {
        return match(fieldName, v -> v instanceof Collection<?> c ? c.isEmpty() : v instanceof String s && s.isEmpty());
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = Store.field(clazz, fieldName);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        RealmQuery<E> frozen = new RealmQuery<>(realm, clazz);
        frozen.filters.addAll(filters);
        frozen.sortField = sortField;
        return new RealmResults<>(realm, frozen);
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> match(String fieldName, Predicate<Object> test) {
        Field f = Store.field(clazz, fieldName);
        filters.add(o -> test.test(Store.get(o, f)));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> evaluate() {
        realm.checkOpen();
        List<RealmObject> candidates;
        synchronized (realm.store) {
            candidates = realm.store.objectsOf(clazz);
        }
        List<E> out = new ArrayList<>();
        for (RealmObject o : candidates) if (filters.stream().allMatch(p -> p.test(o))) out.add((E) o);
        if (sortField != null) {
            Comparator<Comparable> natural = Comparator.nullsFirst(Comparator.naturalOrder());
            out.sort((a, b) -> natural.compare((Comparable) Store.get(a, sortField), (Comparable) Store.get(b, sortField)));
        }
        return out;
    }
}
