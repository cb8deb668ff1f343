/*
 * Declares how callers get an AdvancedQueryBuilder for a model class, with or without a table
 * alias.
 */
package pl.torvitec.database.queries.builders.factory;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.AdvancedQueryBuilder;

public interface QueryBuilderFactory {
    <M extends Model> AdvancedQueryBuilder<M> getQueryBuilder(Class<M> model);

    <M extends Model> AdvancedQueryBuilder<M> getQueryBuilder(Class<M> model, String tableAlias);
}
