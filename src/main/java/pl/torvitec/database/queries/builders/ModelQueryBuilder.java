/*
 * A fluent builder for queries over model M that also inherits SQLiteModelActions. Most methods
 * return the builder so calls can chain. where(column) hands off to an InlineWhereOperator, and
 * the join methods hand off to a JoinOnQueryBuilder. compile and rawQuery end the chain by
 * producing compiled query objects, and getPlaceholders returns placeholder names as strings.
 */
package pl.torvitec.database.queries.builders;

import java.util.ArrayList;

import pl.torvitec.database.managers.actions.SQLiteModelActions;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.CompiledModelQuery;
import pl.torvitec.database.queries.Order;
import pl.torvitec.database.queries.builders.inline.InlineWhereOperator;
import pl.torvitec.database.queries.builders.inline.JoinOnQueryBuilder;
import pl.torvitec.database.queries.impl.CompiledRawQuery;

public interface ModelQueryBuilder<M extends Model> extends SQLiteModelActions<M> {

    //<editor-fold desc="Global actions">

    ArrayList<String> getPlaceholders();

    /**
     * Redeclared to make a string form part of this contract, though Object already supplies one,
     * so implementations are not forced to override it.
     */
    String toString();

    //</editor-fold>

    //<editor-fold desc="Where tools">

    @SuppressWarnings("UnusedDeclaration")
    ModelQueryBuilder<M> whereLegacy(String where);

    /**
     * Filters by a long id rather than through the where(column) operator chain.
     */
    ModelQueryBuilder<M> whereId(long id);

    InlineWhereOperator<M> where(String column);

    ModelQueryBuilder<M> whereExists(ModelQueryBuilder subquery);

    ModelQueryBuilder<M> whereNotExists(ModelQueryBuilder subquery);

    //</editor-fold>

    <J extends Model> JoinOnQueryBuilder<M> joinLeft(Class<J> joinClass, String relationName);

    <J extends Model> JoinOnQueryBuilder<M> joinLeft(Class<J> joinClass);

    /**
     * Takes raw SQL instead of a model class and relation name.
     */
    JoinOnQueryBuilder<M> joinLeftLegacy(String sql);

    <J extends Model> JoinOnQueryBuilder<M> joinInner(Class<J> joinClass, String relationName);

    <J extends Model> JoinOnQueryBuilder<M> joinInner(Class<J> joinClass);

    /**
     * Takes raw SQL for an inner join, like the left-join variant above.
     */
    JoinOnQueryBuilder<M> joinInnerLegacy(String sql);

    ModelQueryBuilder<M> join(String join);

    ModelQueryBuilder<M> join(String join, String condition);

    /**
     * Skips the fluent chain and wraps the given query text and positional parameters directly.
     */
    CompiledRawQuery<M> rawQuery(String queryString, String[] params);

    ModelQueryBuilder<M> depth(int depth);

    ModelQueryBuilder<M> sort(String field, Order order);

    ModelQueryBuilder<M> sort(String... columns);

    ModelQueryBuilder<M> group(String... columns);

    ModelQueryBuilder<M> limit(int limit);

    ModelQueryBuilder<M> columns(String... columns);

    ModelQueryBuilder<M> includeSubtypes();

    ModelQueryBuilder<M> excludeSubtypes();

    /**
     * The result combines placeholder binding with the model actions, so one object both fills
     * variables and runs.
     */
    CompiledModelQuery<M> compile();

}
