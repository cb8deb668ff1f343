/*
 * Starting point of a fluent API for declaring context entries: instances by type or id,
 * optionally with a supplier, plain values, aliases, and lists, sets and maps. Each declaration
 * returns a narrower builder that also extends ContextBuilder, so further declarations can
 * continue in the same chain.
 */
package pl.torvitec.core.context.builder;

public interface ContextBuilder {

	ContextBuilder addAlias(String name, String targetId);

	/**
	 * Declares an instance by type alone, with no id given.
	 */
	InstanceBuilder addInstance(Class type);

	InstanceBuilder addInstance(String instanceId, Class type);

	<I> InstanceBuilder addInstance(String instanceId, Class<I> type, InstanceSupplier<I> supplier);

	CollectionBuilder<String> addList(String instanceId);

	CollectionBuilder<String> addList(String instanceId, Class<?> type);

	MapBuilder<Object, String> addMap(String instanceId);

	<K> MapBuilder<K, String> addMap(String instanceId, Class<K> keyType);

	<K> MapBuilder<K, String> addMap(String instanceId, Class<K> keyType, Class<?> valueType);

	CollectionBuilder<String> addSet(String instanceId);

	CollectionBuilder<String> addSet(String instanceId, Class<?> type);
	
	ObjectBuilder addValue(String instanceId, Object value);
	
	<T> CollectionBuilder<T> addValueList(String instanceId);

	<T> CollectionBuilder<T> addValueList(String instanceId, Class<T> type);
	
	<K, V> MapBuilder<K, V> addValueMap(String instanceId);

	<K, V> MapBuilder<K, V> addValueMap(String instanceId, Class<K> keyType, Class<V> valueType);

	<T> CollectionBuilder<T> addValueSet(String instanceId);

	<T> CollectionBuilder<T> addValueSet(String instanceId, Class<T> type);
}
