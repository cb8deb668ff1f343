/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.RandomAccess;

/**
 * An ArrayList-backed list. Inside a managed object it is managed: changes need a write transaction,
 * null is rejected, an unmanaged embedded object added is copied in, and an embedded object removed is
 * deleted.
 */
public class RealmList<E> extends AbstractList<E> implements RandomAccess {
    final List<E> items = new ArrayList<>();
    volatile Store owner; // null: unmanaged

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void add(int index, E element) {
        Store s = owner;
        if (s == null) {
            items.add(index, element);
        } else synchronized (s) {
            s.checkWrite();
            items.add(index, (E) s.manage(element));
            s.version++;
        }
        modCount++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int index, E element) {
        Store s = owner;
        if (s == null) return items.set(index, element);
        synchronized (s) {
            s.checkWrite();
            E old = items.set(index, (E) s.manage(element));
            if (old != items.get(index)) s.dropped(old);
            s.version++;
            return old;
        }
    }

    @Override
    public E remove(int index) {
        Store s = owner;
        E old;
        if (s == null) {
            old = items.remove(index);
        } else synchronized (s) {
            s.checkWrite();
            old = items.remove(index);
            s.dropped(old);
            s.version++;
        }
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        Store s = owner;
        if (s == null) {
            items.clear();
        } else synchronized (s) {
            s.checkWrite();
            for (E old : items) s.dropped(old);
            items.clear();
            s.version++;
        }
        modCount++;
    }

    /**
     * The elements sorted ascending by the named field, nulls first. Realm gives a live RealmResults;
     * this gives a sorted copy.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<E> sort(String fieldName) {
        List<E> out = new ArrayList<>(items);
        if (out.isEmpty()) return out;
        Field f = Store.field(out.get(0).getClass(), fieldName);
        Comparator<Comparable> natural = Comparator.nullsFirst(Comparator.naturalOrder());
        out.sort((a, b) -> natural.compare((Comparable) Store.get(a, f), (Comparable) Store.get(b, f)));
        return out;
    }
}
