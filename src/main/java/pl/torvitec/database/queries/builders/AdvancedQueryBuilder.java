/*
 * Extends ModelQueryBuilder with methods whose return type is the narrower AdvancedQueryBuilder,
 * so chained calls keep access to the extra operations. It adds compiling into count and delete
 * queries. It also returns strings for a whole table, for a column attribute, and for a collection
 * attribute. Several members repeat ModelQueryBuilder methods only to narrow the return type.
 */
package pl.torvitec.database.queries.builders;

import java.util.Collection;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.Order;
import pl.torvitec.database.queries.impl.CompiledCountQuery;
import pl.torvitec.database.queries.impl.CompiledDeleteQuery;
import pl.torvitec.database.schema.attribute.ModelAttribute;

public interface AdvancedQueryBuilder<M extends Model> extends ModelQueryBuilder<M> {

    CompiledCountQuery<M> compileCount();

    CompiledDeleteQuery<M> compileDelete();

    String createCollection(ModelAttribute attribute);

    @SuppressWarnings("UnusedDeclaration")
    AdvancedQueryBuilder<M> group(String... columns);

    String insertColumn(ModelAttribute attribute);

    AdvancedQueryBuilder<M> join(String table, String condition);

    AdvancedQueryBuilder<M> limit(int limit);

    AdvancedQueryBuilder<M> sort(String field, Order order);

    AdvancedQueryBuilder<M> sort(String... fields);

    AdvancedQueryBuilder<M> whereLegacy(String field);

    AdvancedQueryBuilder<M> whereId(long id);

    AdvancedQueryBuilder<M> join(String table);

    AdvancedQueryBuilder<M> depth(int depth);

    AdvancedQueryBuilder<M> columns(String... columns);

    AdvancedQueryBuilder<M> includeSubtypes();

    AdvancedQueryBuilder<M> excludeSubtypes();

    /**
     * Returns a collection of strings rather than one string, so a single table can yield several
     * entries.
     */
    Collection<String> createTable();

    /**
     * The subquery is a raw ModelQueryBuilder, so a builder for any model type can be nested here.
     */
    AdvancedQueryBuilder<M> whereExists(ModelQueryBuilder subquery);

    AdvancedQueryBuilder<M> whereNotExists(ModelQueryBuilder subquery);

}
