/*
 * Lifetime choice for a declared instance, passed to InstanceBuilder.withScope.
 */
package pl.torvitec.core.context.builder;

public enum Scope {
	
	SINGLETON,
	
	PROTOTYPE
}
