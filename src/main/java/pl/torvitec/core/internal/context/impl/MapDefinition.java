/*
 * Records a map definition as an ordered log of put and remove items, each value being a literal
 * or the id of another context instance, and builds a HashMap from that log on request. merge
 * joins two logs, or keeps only the second when it was overwritten. createInstance replays the log
 * so the last action on each key wins, then resolves instance ids through the InstanceFactory. Key
 * and element classes are inferred from the first item when not given.
 */
package pl.torvitec.core.internal.context.impl;

import java.util.HashMap;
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
import pl.torvitec.core.internal.context.Map;
import pl.torvitec.core.internal.context.MapItem;

public class MapDefinition<K, V> implements Map<K, V, MapItem<K, V>> {

    /**
     * Set by overwrite so merge drops the items of the definition this one is merged onto.
     */
    private boolean replace = false;
    private String id;
    private Collection.Type type;
    private boolean isValue;
    private Class keyClass;
    private Class elementClass;
    private List<MapItem<K, V>> items;

    public MapDefinition(String id, Collection.Type type, boolean isValue, Class keyClass, Class elementClass) {
        this.id = id;
        this.type = type;
        this.isValue = isValue;
        this.keyClass = keyClass;
        this.elementClass = elementClass;
        items = new LinkedList<>();
    }

    public void add(K key, V element) {
        items.add(new MapItemDefinition<>(CollectionItem.Mode.ADD, isValue, key, element));
    }

    public void remove(K element) {
        // A removal is logged with a null value and is matched by key alone when the map is built.
        items.add(new MapItemDefinition<>(CollectionItem.Mode.REMOVE, isValue, element, null));
    }

    public void overwrite(java.util.Map<K, V> map) {
        // Clears earlier puts and removes; the given map's entry order sets the new log order.
        items.clear();
        replace = true;
        for (java.util.Map.Entry<K, V> entry : map.entrySet()) {
            items.add(new MapItemDefinition<>(CollectionItem.Mode.ADD, isValue, entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public Map<K, V, MapItem<K, V>> merge(Map<K, V, MapItem<K, V>> mapDef) {
        MapDefinition<K, V> merged = new MapDefinition<K, V>(id, type, isValue, getKeyClass(), getElementClass());
        // Incoming overwrite discards this log; otherwise this log runs first and the incoming
        // items act after it.
        if (mapDef.replace()) {
            merged.replace = true;
            merged.getItems().addAll(mapDef.getItems());
        } else {
            merged.getItems().addAll(getItems());
            merged.getItems().addAll(mapDef.getItems());
        }
        return merged;
    }

    @Override
    public boolean replace() {
        return replace;
    }

    @Override
    public Class getElementClass() {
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
    public Class<K> getKeyClass() {
        // Key class is inferred from the first item's key, whatever its kind, and cached; an empty
        // log yields Object.class without caching.
        if (keyClass == null) {
            if (items.isEmpty()) {
                return (Class<K>) Object.class;
            }
            keyClass = items.get(0).getKey().getClass();
        }
        return keyClass;
    }

    @Override
    public List<MapItem<K, V>> getItems() {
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
        return java.util.Map.class;
    }

    @Override
    public Object createInstance(InstanceFactory factory, Configuration configuration) throws InstanceCreationException {
        // Always a HashMap, so the result has no defined iteration order.
        java.util.Map target = new HashMap();

        LinkedHashMap<Object, MapItem<K, V>> orderedItemMap = new LinkedHashMap<>();
        // Replay example: put k=1, remove k, put k=2 leaves k=2; put k=1, put k=2 keeps only the
        // second item. Unlike collections, a removal here does not check whether the earlier item
        // was a value or a reference.
        for (MapItem<K, V> item : items) {
            CollectionItem.Mode mode = item.getMode();

            switch (mode) {
                case REMOVE:
                    orderedItemMap.remove(item.getKey());
                    break;
                case ADD:
                default:
                    orderedItemMap.put(item.getKey(), item);
                    break;
            }
        }

        for (MapItem<K, V> item : orderedItemMap.values()) {
            // References are looked up only for keys that survived the replay.
            target.put(item.getKey(), item.isValue() ?
                    item.getValue() : factory.getInstance(item.getInstanceId()));
        }

        return target;
    }

    protected static class MapItemDefinition<K, V> implements MapItem<K, V> {

        private CollectionItem.Mode mode;
        private boolean isValue;
        private K key;
        /**
         * Object rather than V because a reference item stores its instance id String here;
         * getValue casts back without a check.
         */
        private Object value;

        public MapItemDefinition(CollectionItem.Mode mode, boolean isValue, K key, Object value) {
            this.mode = mode;
            this.isValue = isValue;
            this.key = key;
            this.value = value;
        }

        @Override
        public CollectionItem.Mode getMode() {
            return mode;
        }

        @Override
        public boolean isValue() {
            return isValue;
        }

        @Override
        public V getValue() {
            return isValue ? (V) value : null;
        }

        @Override
        public String getInstanceId() {
            return isValue ? null : (String) value;
        }

        @Override
        public K getKey() {
            return key;
        }

    }
}
