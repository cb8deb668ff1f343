/*
 * Callback that creates an instance, receiving the InstanceFactory as its argument.
 */
package pl.torvitec.core.context.builder;

import pl.torvitec.core.context.InstanceFactory;

@FunctionalInterface
public interface InstanceSupplier<I> {
	
	I createInstance(InstanceFactory context);
}
