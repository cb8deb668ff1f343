/*
 * Base of the per-entry builders, adding only withAlias to ContextBuilder.
 */
package pl.torvitec.core.context.builder;

public interface ObjectBuilder extends ContextBuilder {

	ObjectBuilder withAlias(String alias);
}
