/*
 * A registered definition that builds its object from a factory and a configuration, and reports
 * its id, class and scope.
 */
package pl.torvitec.core.internal.context;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.Scope;
import pl.torvitec.core.context.exceptions.InstanceCreationException;

public interface Instance {

  Object createInstance(InstanceFactory instanceFactory, Configuration config)
      throws InstanceCreationException;

  String getId();

  Class getInstanceClass();

  Scope getScope();

  /**
   * Non-lazy definitions are built by initialize, whatever flag it is given.
   */
  default boolean isLazyInit() {
    return true;
  }

}
