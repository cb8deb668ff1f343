/*
 * Per-instance options: automatic construction, an alias and a Scope.
 */
package pl.torvitec.core.context.builder;

public interface InstanceBuilder extends ContextBuilder, ObjectBuilder {

	InstanceBuilder autoConstruct();

	@Override
	InstanceBuilder withAlias(String alias);
	
	InstanceBuilder withScope(Scope scope);
}
