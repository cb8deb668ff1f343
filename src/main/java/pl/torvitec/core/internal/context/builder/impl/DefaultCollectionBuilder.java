/*
 * Builder for one list or set definition: the constructor registers the definition with the
 * manager, and add, remove and set then change that same definition object.
 */
package pl.torvitec.core.internal.context.builder.impl;

import pl.torvitec.core.context.builder.CollectionBuilder;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.impl.CollectionDefinition;

public class DefaultCollectionBuilder<T> extends DefaultContextBuilder implements CollectionBuilder<T> {

  private CollectionDefinition<T> collection;

  public DefaultCollectionBuilder(ContextManager contextManager, CollectionDefinition<T> collection) {
    super(contextManager);
    this.collection = collection;
    // Registration happens before any item call, so the definition is known even if no items
    // follow; later calls change the object the manager was given.
    getContextManager().addInstance(collection);
  }

  @Override
  public CollectionBuilder<T> withAlias(String alias) {
    getContextManager().addAlias(collection.getId(), alias);
    return this;
  }

  @Override
  public CollectionBuilder<T> add(T element) {
    collection.add(element);
    return this;
  }

  @Override
  public CollectionBuilder<T> remove(T element) {
    collection.remove(element);
    return this;
  }

  @Override
  public CollectionBuilder<T> set(T... elements) {
    collection.overwrite(elements);
    return this;
  }

}
