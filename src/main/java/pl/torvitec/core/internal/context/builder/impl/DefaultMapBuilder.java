/*
 * Builder for one map definition: it is registered on construction, then put, remove and set
 * change that definition, and aliases are recorded against its id.
 */
package pl.torvitec.core.internal.context.builder.impl;

import java.util.Map;

import pl.torvitec.core.context.builder.MapBuilder;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.impl.MapDefinition;

public class DefaultMapBuilder<K, V> extends DefaultContextBuilder implements MapBuilder<K, V> {

  private MapDefinition<K, V> map;

  public DefaultMapBuilder(ContextManager contextManager, MapDefinition<K, V> map) {
    super(contextManager);
    this.map = map;
    getContextManager().addInstance(map);
  }

  @Override
  public MapBuilder<K, V> withAlias(String alias) {
    getContextManager().addAlias(map.getId(), alias);
    return this;
  }

  @Override
  public MapBuilder<K, V> put(K key, V value) {
    map.add(key, value);
    return this;
  }

  @Override
  public MapBuilder<K, V> remove(K key) {
    map.remove(key);
    return this;
  }

  @Override
  public MapBuilder<K, V> set(Map<K, V> source) {
    // The source here is java.util.Map, not the context's own Map interface, which this file does
    // not import.
    map.overwrite(source);
    return this;
  }
  
}
