/*
 * Starts context definitions: each add method wraps a new definition in a typed builder whose
 * constructor registers it with the manager at once, so a call that is not chained further still
 * registers. Every builder extends this class, so a chain can move from one definition to the next
 * with the same manager. Lists and sets differ only in Collection.Type. The boolean passed to the
 * definition is true for the value variants, whose elements are typed by the caller, and false for
 * the others, whose elements are Strings.
 */
package pl.torvitec.core.internal.context.builder.impl;

import pl.torvitec.core.context.builder.CollectionBuilder;
import pl.torvitec.core.context.builder.ContextBuilder;
import pl.torvitec.core.context.builder.InstanceBuilder;
import pl.torvitec.core.context.builder.InstanceSupplier;
import pl.torvitec.core.context.builder.MapBuilder;
import pl.torvitec.core.context.builder.ObjectBuilder;
import pl.torvitec.core.internal.context.Collection.Type;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.impl.CollectionDefinition;
import pl.torvitec.core.internal.context.impl.InstanceDefinition;
import pl.torvitec.core.internal.context.impl.MapDefinition;

public class DefaultContextBuilder implements ContextBuilder {

  /**
   * Shared by every builder this one creates, so all definitions in one chain reach one context.
   */
  private ContextManager contextManager;

  public DefaultContextBuilder(ContextManager contextManager) {
    this.contextManager = contextManager;
  }

  @Override
  public InstanceBuilder addInstance(String id, Class instanceClass) {
    return new DefaultInstanceBuilder(contextManager, new InstanceDefinition(id, instanceClass));
  }

  @Override
  public <T> InstanceBuilder addInstance(String id, Class<T> instanceClass,
      InstanceSupplier<T> supplier) {
    // The supplier is set before the builder registers the definition.
    InstanceDefinition definition = new InstanceDefinition(id, instanceClass);
    definition.setSupplier(supplier);
    return new DefaultInstanceBuilder(contextManager, definition);
  }

  @Override
  public InstanceBuilder addInstance(Class instanceClass) {
    // The definition is built from the class alone, without an explicit id.
    return new DefaultInstanceBuilder(contextManager, new InstanceDefinition(instanceClass));
  }

  @Override
  public ObjectBuilder addValue(String id, Object value) {
    return new DefaultObjectBuilder(contextManager, id, value);
  }

  @Override
  public CollectionBuilder<String> addList(String id, Class<?> type) {
    // The class argument goes to the definition as given; the variant without it passes null.
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.LIST, false, type));
  }

  @Override
  public CollectionBuilder<String> addList(String id) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.LIST, false, null));
  }

  @Override
  public <T> CollectionBuilder<T> addValueList(String id, Class<T> type) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.LIST, true, type));
  }

  @Override
  public <T> CollectionBuilder<T> addValueList(String id) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.LIST, true, null));
  }

  @Override
  public CollectionBuilder<String> addSet(String id, Class<?> type) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.SET, false, type));
  }

  @Override
  public CollectionBuilder<String> addSet(String id) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.SET, false, null));
  }

  @Override
  public <T> CollectionBuilder<T> addValueSet(String id, Class<T> type) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.SET, true, type));
  }

  @Override
  public <T> CollectionBuilder<T> addValueSet(String id) {
    return new DefaultCollectionBuilder<>(contextManager, new CollectionDefinition<>(id, Type.SET, true, null));
  }

  @Override
  public <K> MapBuilder<K, String> addMap(String id, Class<K> keyType, Class<?> valueType) {
    // Every map, value map or not, is created with Type.SET; keys are typed by the caller, and
    // values are Strings unless it is a value map.
    return new DefaultMapBuilder<>(contextManager, new MapDefinition<>(id, Type.SET, false, keyType, valueType));
  }

  @Override
  public <K> MapBuilder<K, String> addMap(String id, Class<K> keyType) {
    return new DefaultMapBuilder<>(contextManager, new MapDefinition<>(id, Type.SET, false, keyType, null));
  }

  @Override
  public MapBuilder<Object, String> addMap(String id) {
    // Without a key class the builder is typed to Object keys, and both classes are passed as
    // null.
    return new DefaultMapBuilder<>(contextManager, new MapDefinition<>(id, Type.SET, false, null, null));
  }

  @Override
  public <K, V> MapBuilder<K, V> addValueMap(String id, Class<K> keyType, Class<V> valueType) {
    return new DefaultMapBuilder<>(contextManager, new MapDefinition<>(id, Type.SET, true, keyType, valueType));
  }

  @Override
  public <K, V> MapBuilder<K, V> addValueMap(String id) {
    return new DefaultMapBuilder<>(contextManager, new MapDefinition<>(id, Type.SET, true, null, null));
  }

  @Override
  public ContextBuilder addAlias(String id, String alias) {
    contextManager.addAlias(id, alias);
    return this;
  }

  /**
   * Lets subclass builders register their definition and aliases with the same manager.
   */
  protected ContextManager getContextManager() {
    return contextManager;
  }

}
