/*
 * Builder for one instance definition: it is registered on construction, and then scope, aliases
 * and auto-construction are set on the same object the manager holds.
 */
package pl.torvitec.core.internal.context.builder.impl;

import pl.torvitec.core.context.builder.InstanceBuilder;
import pl.torvitec.core.context.builder.Scope;
import pl.torvitec.core.internal.context.ContextManager;
import pl.torvitec.core.internal.context.impl.InstanceDefinition;

public class DefaultInstanceBuilder extends DefaultContextBuilder implements InstanceBuilder {

  private InstanceDefinition instance;

  public DefaultInstanceBuilder(ContextManager contextManager, InstanceDefinition instance) {
    super(contextManager);
    this.instance = instance;
    getContextManager().addInstance(instance);
  }

  @Override
  public InstanceBuilder withScope(Scope scope) {
    // Scope is read when the object is built and cached, so changing it after a singleton is
    // cached leaves the cached object in place.
    instance.setScope(scope);
    return this;
  }

  @Override
  public InstanceBuilder withAlias(String alias) {
    getContextManager().addAlias(instance.getId(), alias);
    return this;
  }

  @Override
  public InstanceBuilder autoConstruct() {
    instance.setAutoConstruct(true);
    return this;
  }

}
