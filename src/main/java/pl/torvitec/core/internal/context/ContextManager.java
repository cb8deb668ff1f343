/*
 * Extends the instance factory with registration of definitions, ready objects and aliases, plus
 * eager initialization and lookup of definitions by id.
 */
package pl.torvitec.core.internal.context;

import pl.torvitec.core.context.InstanceFactory;

public interface ContextManager extends InstanceFactory {

  void addInstance(Instance instance);

  void addObject(String id, Object instance);

  void addAlias(String id, String alias);

  void initialize(boolean lazyInit);

  Instance getInstanceDefinition(String id);

}
