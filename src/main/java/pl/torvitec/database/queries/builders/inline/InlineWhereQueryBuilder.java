package pl.torvitec.database.queries.builders.inline;

import pl.torvitec.database.managers.actions.SortModelActions;
import pl.torvitec.database.managers.actions.where.InlineConditionModelActions;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;
import pl.torvitec.database.queries.builders.NestedWhereQuery;

/**
 * A class for building WHERE clause accepting inline elements
 * @param <M> {@link Model}
 */
public interface InlineWhereQueryBuilder<M extends Model> extends ModelQueryBuilder<M>, InlineConditionModelActions<M>, SortModelActions<M> {
    /**
     * A method adding simple condition using <code>AND</code> logical operator
     * @param condition Name of the column
     * @return Object, which extends {@link InlineWhereOperator}
     */
    InlineWhereOperator<M> and(String condition);

    /**
     * A method adding simple condition using <code>AND NOT</code> logical operator
     * @param condition Name of the column
     * @return Object, which extends {@link InlineWhereOperator}
     */
    InlineWhereOperator<M> andNot(String condition);

    /**
     * A method adding simple condition using <code>AND</code> logical operator
     * @param query {@link NestedWhereQuery} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> and(NestedWhereQuery query);

    /**
     * A method adding simple condition using <code>AND NOT</code> logical operator
     * @param query {@link NestedWhereQuery} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> andNot(NestedWhereQuery query);

    /**
     * A method adding simple condition using legacy engine code
     * @param where String being appended to the query
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> andLegacy(String where);

    /**
     * A method adding simple condition using legacy engine code
     * @param where String being appended to the query
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> andNotLegacy(String where);

    /**
     * A method adding simple condition using <code>EXISTS</code> logical operator
     * @param query {@link ModelQueryBuilder} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> andExists(ModelQueryBuilder query);

    /**
     * A method adding simple condition using <code>NOT EXISTS</code> logical operator
     * @param query {@link ModelQueryBuilder} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> andNotExists(ModelQueryBuilder query);

    /**
     * A method adding simple condition using <code>OR</code> logical operator
     * @param condition Name of the column
     * @return Object, which extends {@link InlineWhereOperator}
     */
    InlineWhereOperator<M> or(String condition);

    /**
     * A method adding simple condition using <code>OR NOT</code> logical operator
     * @param condition Name of the column
     * @return Object, which extends {@link InlineWhereOperator}
     */
    InlineWhereOperator<M> orNot(String condition);

    /**
     * A method adding simple condition using <code>OR</code> logical operator
     * @param query {@link NestedWhereQuery} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> or(NestedWhereQuery query);

    /**
     * A method adding simple condition using <code>OR NOT</code> logical operator
     * @param query {@link NestedWhereQuery} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> orNot(NestedWhereQuery query);

    /**
     * A method adding simple condition using legacy engine code
     * @param where String being appended to the query
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> orLegacy(String where);

    /**
     * A method adding simple condition using legacy engine code
     * @param where String being appended to the query
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> orNotLegacy(String where);

    /**
     * A method adding simple condition using <code>EXISTS</code> logical operator
     * @param query {@link ModelQueryBuilder} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> orExists(ModelQueryBuilder query);

    /**
     * A method adding simple condition using <code>NOT EXISTS</code> logical operator
     * @param query {@link ModelQueryBuilder} object
     * @return Object, which extends {@link InlineWhereQueryBuilder}
     */
    InlineWhereQueryBuilder<M> orNotExists(ModelQueryBuilder query);
}
