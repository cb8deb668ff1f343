/*
 * Registers a ready object under an id as soon as the builder is constructed, then lets aliases
 * point at that id.
 */
package pl.torvitec.core.internal.context.builder.impl;

import pl.torvitec.core.context.builder.ObjectBuilder;
import pl.torvitec.core.internal.context.ContextManager;

public class DefaultObjectBuilder extends DefaultContextBuilder implements ObjectBuilder {

  /**
   * Kept only to attach aliases; the value itself goes straight to the manager.
   */
  private String id;

  public DefaultObjectBuilder(ContextManager contextManager, String id, Object value) {
    super(contextManager);
    this.id = id;
    getContextManager().addObject(id, value);
  }

  @Override
  public ObjectBuilder withAlias(String alias) {
    getContextManager().addAlias(id, alias);
    return this;
  }
}
