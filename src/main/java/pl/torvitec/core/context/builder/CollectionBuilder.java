/*
 * Fluent builder for a collection entry in the context, with item add, remove, replace and alias.
 */
package pl.torvitec.core.context.builder;

public interface CollectionBuilder<T> extends ContextBuilder, ObjectBuilder {

	CollectionBuilder<T> add(T item);

	CollectionBuilder<T> remove(T item);

	CollectionBuilder<T> set(T... items);

	@Override
	CollectionBuilder<T> withAlias(String alias);
}
