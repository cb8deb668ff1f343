/*
 * Fluent builder for a map entry, with put, remove, whole-map replacement and alias.
 */
package pl.torvitec.core.context.builder;

import java.util.Map;

public interface MapBuilder<K, V> extends ContextBuilder, ObjectBuilder {

	MapBuilder<K, V> put(K key, V value);

	MapBuilder<K, V> remove(K key);
	
	MapBuilder<K, V> set(Map<K, V> value);

	@Override
	MapBuilder<K, V> withAlias(String alias);

}
