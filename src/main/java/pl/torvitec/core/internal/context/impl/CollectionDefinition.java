/*
 * Holds a list or set definition as an ordered log of add and remove items, each a literal value
 * or the id of another context instance, and builds a real collection from it on request. merge
 * concatenates two logs, or keeps only the second if it was overwritten; createInstance replays
 * the log, resolves instance ids through the InstanceFactory and fills a new ArrayList or HashSet.
 */
package pl.torvitec.core.internal.context.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.Scope;
import pl.torvitec.core.context.exceptions.InstanceCreationException;
import pl.torvitec.core.internal.context.Collection;
import pl.torvitec.core.internal.context.CollectionItem;

public class CollectionDefinition<T> implements Collection<T, CollectionItem<T>> {

    /**
     * Set by overwrite so merge discards the items of the definition this one is merged onto.
     */
    private boolean replace = false;
    private String id;
    private Type type;
    /**
     * Decides for every item this definition creates whether it is a literal value or an instance
     * id.
     */
    private boolean isValue;
    private Class elementClass;
    private List<CollectionItem<T>> items;

    public CollectionDefinition(String id, Type type, boolean isValue, Class elementClass) {
        this.id = id;
        this.type = type;
        this.isValue = isValue;
        this.elementClass = elementClass;
        items = new LinkedList<>();
    }

    public void add(T element) {
        items.add(new CollectionItemDefinition<>(CollectionItem.Mode.ADD, isValue, element));
    }

    public void remove(T element) {
        // Removals are logged, not applied, so they can cancel an add from an earlier merged
        // definition.
        items.add(new CollectionItemDefinition<>(CollectionItem.Mode.REMOVE, isValue, element));
    }

    public void overwrite(T[] elements) {
        // Drops this definition's earlier adds and removes; only the given array remains.
        items.clear();
        replace = true;
        for (T element : elements) {
            items.add(new CollectionItemDefinition<>(CollectionItem.Mode.ADD, isValue, element));
        }
    }

    @Override
    public Collection<T, CollectionItem<T>> merge(Collection<T, CollectionItem<T>> collectionDef) {
        CollectionDefinition<T> merged = new CollectionDefinition<T>(id, type, isValue, getElementClass());
        // Incoming overwrite discards this log; otherwise this log runs first and the incoming
        // items act after it, sharing the same item objects.
        if (collectionDef.replace()) {
            merged.replace = true;
            merged.getItems().addAll(collectionDef.getItems());
        } else {
            merged.getItems().addAll(getItems());
            merged.getItems().addAll(collectionDef.getItems());
        }
        return merged;
    }

    @Override
    public boolean replace() {
        return replace;
    }

    @Override
    public Class getElementClass() {
        // Object.class is returned but not cached when the log is empty or starts with a
        // reference, so a later value item can still set it.
        if (elementClass == null) {
            if (items.isEmpty() || !items.get(0).isValue()) {
                return Object.class;
            }
            // it can throw NPE if the value is null, but it is an edge case
            elementClass = Objects.requireNonNull(items.get(0).getValue()).getClass();
        }
        return elementClass;
    }

    @Override
    public List<CollectionItem<T>> getItems() {
        return items;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Scope getScope() {
        return Scope.SINGLETON;
    }

    @Override
    public Class getInstanceClass() {
        return type == Type.LIST ? List.class : Set.class;
    }

    @Override
    public Object createInstance(InstanceFactory factory, Configuration configuration) throws InstanceCreationException {
        java.util.Collection target = null;
        switch (type) {
            case SET:
                target = new HashSet();
                break;
            case LIST:
            default:
                target = new ArrayList();
        }

        // LinkedHashMap keeps the first insertion position on a re-put: add a, add b, remove a,
        // add a gives b, a, while add a, add b, add a gives a, b.
        LinkedHashMap<Object, CollectionItem<T>> orderedItemMap = new LinkedHashMap<Object, CollectionItem<T>>();
        Object key = null;
        for (CollectionItem<T> item : items) {
            CollectionItem.Mode mode = item.getMode();
            // instance references are keyed by a prefixed id so they don't collide with plain values
            key = item.isValue() ?
                    item.getValue() : "$ctx_instance_id_" + item.getInstanceId();

            switch (mode) {
                case REMOVE:
                    CollectionItem<T> prevItem = orderedItemMap.get(key);
                    // The kind check stops a value equal to a prefixed id string from removing a
                    // reference, and vice versa.
                    if (prevItem != null && prevItem.isValue() == item.isValue()) {
                        orderedItemMap.remove(key);
                    }
                    break;
                case ADD:
                default:
                    orderedItemMap.put(key, item);
                    break;
            }
        }

        // Ids are resolved only for surviving items; a HashSet target drops this order.
        for (CollectionItem<T> item : orderedItemMap.values()) {
            target.add(item.isValue() ?
                    item.getValue() : factory.getInstance(item.getInstanceId()));
        }

        return target;
    }

    protected static class CollectionItemDefinition<T> implements CollectionItem<T> {

        private Mode mode;
        private boolean isValue;
        /**
         * Holds the literal or, for references, the instance id, so reference elements must be
         * Strings for getInstanceId's cast.
         */
        private T value;

        public CollectionItemDefinition(Mode mode, boolean isValue, T element) {
            this.mode = mode;
            this.isValue = isValue;
            this.value = element;
        }

        @Override
        public Mode getMode() {
            return mode;
        }

        @Override
        public boolean isValue() {
            return isValue;
        }

        @Override
        public T getValue() {
            return isValue ? value : null;
        }

        @Override
        public String getInstanceId() {
            return isValue ? null : (String) value;
        }
    }
}
