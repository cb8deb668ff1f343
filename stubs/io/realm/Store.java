/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Internal: the data of one configuration name, shared by every Realm instance opened on it. It keeps
 * the model instances themselves: top-level objects in per-class tables, embedded objects inside
 * their parent's fields and RealmLists. Fields are read and written by reflection.
 */
final class Store {
    static final Map<String, Store> STORES = new HashMap<>(); // also the lock for opening/closing
    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>(); // simple name -> model class
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    static volatile File filesDir;

    final String name;
    long schemaVersion;
    final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    final ReentrantLock lock = new ReentrantLock(); // the write transaction
    final Map<Thread, Realm> instances = new HashMap<>(); // guarded by STORES
    volatile long version; // bumped by every change, so RealmResults know when to re-run their query
    private Map<RealmObject, Object[]> before; // field values when the write transaction began
    private Map<Class<?>, List<RealmObject>> tablesBefore;
    final Set<RealmObject> watchedObjects = Collections.newSetFromMap(new IdentityHashMap<>());
    final Set<RealmResults<?>> watchedResults = Collections.newSetFromMap(new IdentityHashMap<>());

    private record ListSnap(RealmList<?> list, List<Object> items) {}

    /** A listener plus the Looper of the thread that registered it (null: called directly). */
    static final class Reg<L> {
        final L listener;
        private final Handler handler;

        Reg(L listener) {
            this.listener = listener;
            Looper looper = Looper.myLooper();
            handler = looper == null ? null : new Handler(looper);
        }

        /**
         * Without a Looper on the registering thread, this stub runs the listener directly on the
         * thread that commits. Realm instead throws IllegalStateException when a change listener
         * is added on a thread that has no Looper.
         */
        void deliver(Runnable r) {
            if (handler == null) r.run(); else handler.post(r);
        }
    }

    private Store(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    // ---------------------------------------------------------------- reflection

    static List<Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> t = k; t != null && t != RealmObject.class && t != Object.class; t = t.getSuperclass())
                for (Field f : t.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        out.add(f);
                    }
            return out;
        });
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + c.getSimpleName());
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, Field f, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The objects o links to, through fields and list elements (repeats included). */
    static List<RealmObject> links(RealmObject o) {
        List<RealmObject> out = new ArrayList<>();
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            if (v instanceof RealmList<?> l) {
                for (Object e : l.items) if (e instanceof RealmObject r) out.add(r);
            } else if (v instanceof RealmObject r) {
                out.add(r);
            }
        }
        return out;
    }

    static boolean isEmbedded(Class<?> c) {
        RealmClass rc = c.getAnnotation(RealmClass.class);
        return rc != null && rc.embedded();
    }

    private static Field primaryKey(Class<?> c) {
        for (Field f : fields(c)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    private static RealmObject instantiate(Class<?> c) {
        try {
            var ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return (RealmObject) ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c.getName() + " needs a no-argument constructor", e);
        }
    }

    /** Remembers model classes by simple name (for DynamicRealm), with the classes their fields link to. */
    static void register(Class<?> c) {
        if (c == null || !RealmModel.class.isAssignableFrom(c) || CLASSES.putIfAbsent(c.getSimpleName(), c) != null) return;
        for (Field f : fields(c)) {
            if (RealmModel.class.isAssignableFrom(f.getType())) register(f.getType());
            else if (f.getType() == RealmList.class && f.getGenericType() instanceof ParameterizedType p
                    && p.getActualTypeArguments()[0] instanceof Class<?> e) register(e);
        }
    }

    static Class<?> resolve(String simpleName) {
        Class<?> c = CLASSES.get(simpleName);
        if (c != null) return c;
        for (Class<?> k : new ArrayList<>(CLASSES.values())) {
            try {
                Class<?> t = Class.forName(k.getPackageName() + "." + simpleName, false, k.getClassLoader());
                if (RealmObject.class.isAssignableFrom(t)) {
                    register(t);
                    return t;
                }
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- opening, deleting, copies

    /** A realm is the file filesDir/name, as Realm keeps it: each app data directory has its own. */
    private static String key(RealmConfiguration c) {
        File dir = filesDir;
        try {
            android.app.Application app = (android.app.Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) dir = filesDir = app.getFilesDir();
        } catch (ReflectiveOperationException ignored) {
            // no running application: the directory given to Realm.init
        }
        return dir == null ? c.name : new File(dir, c.name).getAbsolutePath();
    }

    /**
     * This stub keeps the data only in process memory, with one Store shared per file path. Unlike
     * Realm, a commit writes nothing to disk, so a new process sees earlier data only through a
     * file written by writeCopyTo and loaded by loadImportedFile.
     */
    static Realm open(RealmConfiguration c) {
        synchronized (STORES) {
            Store s = STORES.get(key(c));
            if (s == null) {
                s = new Store(c.name, c.schemaVersion);
                s.loadImportedFile();
                STORES.put(key(c), s);
            }
            if (s.schemaVersion > c.schemaVersion)
                throw new IllegalArgumentException("Provided schema version " + c.schemaVersion + " is less than last set version " + s.schemaVersion + ".");
            if (s.schemaVersion < c.schemaVersion) s.migrate(c);
            Realm r = s.instances.get(Thread.currentThread());
            if (r == null) {
                r = new Realm(c, s);
                s.instances.put(Thread.currentThread(), r);
            }
            r.refCount++;
            return r;
        }
    }

    private void migrate(RealmConfiguration c) {
        if (c.migration == null)
            throw new IllegalStateException("Migration is required due to schema version " + schemaVersion + " -> " + c.schemaVersion + " of '" + name + "', but no migration was provided");
        begin();
        try {
            c.migration.migrate(new DynamicRealm(this), schemaVersion, c.schemaVersion);
        } catch (RuntimeException | Error e) {
            rollback();
            throw e;
        }
        schemaVersion = c.schemaVersion;
        commit(false);
    }

    /**
     * This stub returns true even when File.delete fails, and it removes only the single file at
     * filesDir/name. Realm's deleteRealm returns false when a file could not be deleted.
     */
    static boolean delete(RealmConfiguration c) {
        synchronized (STORES) {
            Store s = STORES.get(key(c));
            if (s != null) {
                int open = 0;
                for (Realm r : s.instances.values()) open += r.refCount;
                if (open > 0)
                    throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + c.name);
                STORES.remove(key(c));
                synchronized (s) {
                    for (RealmObject o : s.reachable()) o.$deleted = true;
                }
            }
        }
        File dir = filesDir;
        if (dir != null) new File(dir, c.name).delete();
        return true;
    }

    /** Writes the data as JSON: top-level objects per class, embedded objects inline, links as [class, primary key]. */
    void writeCopyTo(File dest) {
        if (dest.exists()) throw new IllegalArgumentException("The destination file already exists: " + dest);
        JsonObject root = new JsonObject();
        JsonObject out = new JsonObject();
        synchronized (this) {
            root.addProperty("schemaVersion", schemaVersion);
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                JsonArray t = new JsonArray();
                for (RealmObject o : e.getValue()) t.add(encodeFields(o));
                out.add(e.getKey().getName(), t);
            }
        }
        root.add("tables", out);
        try {
            Files.writeString(dest.toPath(), root.toString()); // JsonElement.toString keeps null members
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject encodeFields(RealmObject o) {
        JsonObject j = new JsonObject();
        for (Field f : fields(o.getClass())) j.add(f.getName(), encode(get(o, f)));
        return j;
    }

    private static JsonElement encode(Object v) {
        if (v instanceof RealmList<?> l) {
            JsonArray a = new JsonArray();
            for (Object e : l.items) a.add(encode(e));
            return a;
        }
        if (v instanceof RealmObject r && isEmbedded(r.getClass())) return encodeFields(r);
        if (v instanceof RealmObject r) {
            // Realm copies links to objects of any class. This stub throws IllegalStateException
            // for a link to a non-embedded object whose class has no primary key field.
            Field pk = primaryKey(r.getClass());
            if (pk == null) throw new IllegalStateException("The stand-in copies links only to objects with a primary key: " + r.getClass().getSimpleName());
            JsonArray a = new JsonArray();
            a.add(r.getClass().getName());
            a.add(encode(get(r, pk)));
            return a;
        }
        return v instanceof Date d ? new JsonPrimitive(d.getTime()) : GSON.toJsonTree(v);
    }

    /** A file at filesDir/name written by writeCopyTo (e.g. restored by an import) seeds a new store. */
    private void loadImportedFile() {
        File dir = filesDir;
        if (dir == null) return;
        File f = new File(dir, name);
        if (!f.isFile()) return;
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            // This stub silently ignores a file it cannot read or parse and starts with an empty
            // store. Realm would open its own binary format and throw on a file it cannot read.
            return; // not one of our copies: start empty
        }
        Map<String, RealmObject> byKey = new HashMap<>(); // class name + primary key JSON -> object
        Map<RealmObject, JsonObject> data = new IdentityHashMap<>();
        for (Map.Entry<String, JsonElement> t : root.getAsJsonObject("tables").entrySet()) {
            Class<?> c;
            try {
                c = Class.forName(t.getKey(), false, Store.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Unknown class in " + f, e);
            }
            register(c);
            Field pk = primaryKey(c);
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                RealmObject o = instantiate(c);
                table(c).add(o);
                data.put(o, e.getAsJsonObject());
                if (pk != null) byKey.put(t.getKey() + e.getAsJsonObject().get(pk.getName()), o);
            }
        }
        data.forEach((o, j) -> fill(o, j, byKey)); // every linked object exists by now
        for (List<RealmObject> l : tables.values()) for (RealmObject o : l) adopt(o);
        schemaVersion = root.get("schemaVersion").getAsLong();
    }

    private static RealmObject fill(RealmObject o, JsonObject j, Map<String, RealmObject> byKey) {
        for (Field f : fields(o.getClass()))
            if (j.has(f.getName())) set(o, f, decode(j.get(f.getName()), f.getGenericType(), byKey));
        return o;
    }

    private static Object decode(JsonElement j, Type type, Map<String, RealmObject> byKey) {
        if (j.isJsonNull()) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType p ? p.getRawType() : type);
        if (c == RealmList.class) {
            RealmList<Object> l = new RealmList<>();
            for (JsonElement e : j.getAsJsonArray()) l.items.add(decode(e, ((ParameterizedType) type).getActualTypeArguments()[0], byKey));
            return l;
        }
        if (RealmObject.class.isAssignableFrom(c))
            return j.isJsonArray() ? byKey.get(j.getAsJsonArray().get(0).getAsString() + j.getAsJsonArray().get(1))
                    : fill(instantiate(c), j.getAsJsonObject(), byKey);
        return c == Date.class ? new Date(j.getAsLong()) : GSON.fromJson(j, c);
    }

    /** Copies o; with all=false only embedded objects are copied and links to other objects are kept. */
    private static RealmObject copy(RealmObject o, Map<Object, Object> map, boolean all) {
        Object done = map.get(o);
        if (done != null) return (RealmObject) done;
        RealmObject c = instantiate(o.getClass());
        map.put(o, c);
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            if (v instanceof RealmList<?> l) {
                RealmList<Object> n = new RealmList<>();
                for (Object e : l.items)
                    n.items.add(e instanceof RealmObject r && (all || isEmbedded(r.getClass())) ? copy(r, map, all) : e);
                v = n;
            } else if (v instanceof RealmObject r && (all || isEmbedded(r.getClass()))) {
                v = copy(r, map, all);
            }
            set(c, f, v);
        }
        return c;
    }

    // ---------------------------------------------------------------- objects

    List<RealmObject> table(Class<?> c) {
        return tables.computeIfAbsent(c, k -> new ArrayList<>());
    }

    /** Every live object: the tables in order, then embedded objects depth-first. */
    List<RealmObject> reachable() {
        Set<RealmObject> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<RealmObject> out = new ArrayList<>();
        for (List<RealmObject> t : tables.values()) for (RealmObject o : t) visit(o, seen, out);
        return out;
    }

    private void visit(RealmObject o, Set<RealmObject> seen, List<RealmObject> out) {
        if (!seen.add(o)) return;
        out.add(o);
        for (RealmObject r : links(o)) if (isEmbedded(r.getClass())) visit(r, seen, out);
    }

    /** Live objects of exactly this class (embedded classes are found inside their parents). */
    List<RealmObject> objectsOf(Class<?> c) {
        if (!isEmbedded(c)) return new ArrayList<>(tables.getOrDefault(c, List.of()));
        List<RealmObject> out = new ArrayList<>();
        for (RealmObject o : reachable()) if (o.getClass() == c) out.add(o);
        return out;
    }

    void checkWrite() {
        if (!lock.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    <E> E create(Class<E> c, boolean hasKey, Object key, boolean dynamic) {
        checkWrite();
        register(c);
        if (!dynamic && isEmbedded(c))
            throw new IllegalArgumentException("Embedded class " + c.getSimpleName() + " cannot be created on its own; add it to a parent object");
        Field pk = primaryKey(c);
        if (hasKey && pk == null) throw new IllegalStateException(c.getSimpleName() + " has no primary key defined");
        if (!hasKey && pk != null) throw new IllegalArgumentException(c.getSimpleName() + " has a primary key; a value must be given");
        RealmObject o = instantiate(c);
        synchronized (this) {
            if (pk != null) {
                checkUnique(c, pk, key);
                set(o, pk, key);
            }
            table(c).add(o);
            adopt(o);
            version++;
        }
        return c.cast(o);
    }

    private void checkUnique(Class<?> c, Field pk, Object key) {
        for (RealmObject o : table(c))
            if (Objects.equals(get(o, pk), key))
                throw new IllegalArgumentException("Primary key value already exists: " + key + " ('" + c.getSimpleName() + "." + pk.getName() + "')");
    }

    /** Marks o and its lists as managed by this store; unmanaged objects it links to are taken in. */
    void adopt(RealmObject o) {
        o.$store = this;
        for (Field f : fields(o.getClass())) if (get(o, f) instanceof RealmList<?> l) l.owner = this;
        for (RealmObject r : links(o)) {
            if (isEmbedded(r.getClass())) adopt(r);
            else if (r.$store == null) insert(r);
        }
    }

    /** An unmanaged top-level object linked from a managed one becomes managed itself. */
    private void insert(RealmObject r) {
        Field pk = primaryKey(r.getClass());
        if (pk != null) checkUnique(r.getClass(), pk, get(r, pk));
        table(r.getClass()).add(r);
        adopt(r);
        version++;
    }

    /** What a managed RealmList stores for an added element: unmanaged embedded objects are copied in. */
    Object manage(Object e) {
        if (e == null) throw new IllegalArgumentException("RealmList does not accept null values.");
        if (!(e instanceof RealmObject r)) return e;
        if (r.$store == null) {
            if (!isEmbedded(r.getClass())) {
                insert(r);
                return r;
            }
            RealmObject c = copy(r, new IdentityHashMap<>(), false);
            adopt(c);
            return c;
        }
        if (r.$store != this || r.$deleted)
            throw new IllegalArgumentException("Objects that were deleted or belong to another Realm cannot be added.");
        return r;
    }

    /** An embedded object removed from its parent's list is deleted, as in Realm. */
    void dropped(Object old) {
        if (old instanceof RealmObject r && isEmbedded(r.getClass())) markDeleted(r);
    }

    void delete(RealmObject o) {
        checkWrite();
        synchronized (this) {
            List<RealmObject> t = tables.get(o.getClass());
            if (t != null) t.removeIf(x -> x == o);
            for (RealmObject p : reachable())
                for (Field f : fields(p.getClass())) {
                    Object v = get(p, f);
                    if (v instanceof RealmList<?> l) l.items.removeIf(x -> x == o);
                    else if (v == o) set(p, f, null);
                }
            markDeleted(o);
            version++;
        }
    }

    private void markDeleted(RealmObject o) {
        o.$deleted = true;
        for (RealmObject r : links(o)) if (isEmbedded(r.getClass())) markDeleted(r);
    }

    /** Migration: the objects must each have exactly one parent, then leave the class's table. */
    void makeEmbedded(Class<?> c) {
        checkWrite();
        synchronized (this) {
            List<RealmObject> t = tables.get(c);
            if (t == null) return;
            Map<RealmObject, Integer> parents = new IdentityHashMap<>();
            for (RealmObject p : reachable()) for (RealmObject r : links(p)) parents.merge(r, 1, Integer::sum);
            for (RealmObject o : t) {
                int n = parents.getOrDefault(o, 0);
                if (n != 1)
                    throw new IllegalStateException("Cannot convert '" + c.getSimpleName() + "' to embedded: an object has " + n + " parents instead of exactly one.");
            }
            tables.remove(c);
            version++;
        }
    }

    // ---------------------------------------------------------------- transactions and notifications

    void begin() {
        if (lock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction");
        lock.lock();
        synchronized (this) {
            before = new IdentityHashMap<>();
            for (RealmObject o : reachable()) {
                List<Field> fs = fields(o.getClass());
                Object[] vals = new Object[fs.size()];
                for (int i = 0; i < vals.length; i++) {
                    Object v = get(o, fs.get(i));
                    vals[i] = v instanceof RealmList<?> l ? new ListSnap(l, new ArrayList<>(l.items)) : v;
                }
                before.put(o, vals);
            }
            tablesBefore = new LinkedHashMap<>();
            tables.forEach((k, v) -> tablesBefore.put(k, new ArrayList<>(v)));
        }
    }

    void commit(boolean notify) {
        List<Runnable> out = new ArrayList<>();
        synchronized (this) {
            for (List<RealmObject> t : new ArrayList<>(tables.values()))
                for (RealmObject o : new ArrayList<>(t)) adopt(o); // lists assigned during the transaction
            if (notify) collectNotifications(out);
            before = null;
            tablesBefore = null;
            version++;
        }
        lock.unlock();
        for (Runnable r : out) r.run();
    }

    @SuppressWarnings("unchecked")
    void rollback() {
        synchronized (this) {
            List<RealmObject> now = reachable();
            tables.clear();
            tables.putAll(tablesBefore);
            for (Map.Entry<RealmObject, Object[]> e : before.entrySet()) {
                RealmObject o = e.getKey();
                List<Field> fs = fields(o.getClass());
                for (int i = 0; i < fs.size(); i++) {
                    Object v = e.getValue()[i];
                    if (v instanceof ListSnap s) {
                        s.list().items.clear();
                        ((List<Object>) s.list().items).addAll(s.items());
                        v = s.list();
                    }
                    set(o, fs.get(i), v);
                }
                o.$deleted = false;
                o.$store = this;
            }
            for (RealmObject o : now) if (!before.containsKey(o)) o.$deleted = true;
            before = null;
            tablesBefore = null;
            version++;
        }
        lock.unlock();
    }

    /** Whether o (or an embedded object inside it) differs from the start of the transaction. */
    boolean changed(RealmObject o) {
        Object[] old = before.get(o);
        if (old == null || o.$deleted) return true;
        List<Field> fs = fields(o.getClass());
        for (int i = 0; i < fs.size(); i++) {
            Object now = get(o, fs.get(i));
            Object was = old[i];
            if (was instanceof ListSnap s) {
                if (now != s.list() || !sameItems(s.list().items, s.items())) return true;
                for (Object e : s.list().items) if (e instanceof RealmObject r && isEmbedded(r.getClass()) && changed(r)) return true;
            } else if (was instanceof RealmObject || now instanceof RealmObject) {
                if (was != now || (now instanceof RealmObject r && isEmbedded(r.getClass()) && changed(r))) return true;
            } else if (!Objects.equals(was, now)) {
                return true;
            }
        }
        return false;
    }

    static boolean sameItems(List<?> a, List<?> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    private void collectNotifications(List<Runnable> out) {
        for (RealmObject o : new ArrayList<>(watchedObjects)) {
            boolean deleted = o.$deleted;
            if (deleted ? !before.containsKey(o) : !changed(o)) continue;
            ObjectChangeSet changeSet = () -> deleted;
            for (Reg<RealmObjectChangeListener<RealmModel>> reg : o.$listeners)
                out.add(() -> reg.deliver(() -> {
                    if (o.$listeners.contains(reg)) reg.listener.onChange(o, changeSet);
                }));
        }
        for (RealmResults<?> r : new ArrayList<>(watchedResults)) r.collectNotifications(this, out);
    }
}
