package pl.torvitec.database.queries.builders.inline;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.ModelQueryBuilder;

/**
 * Completes a join. Either name only the collection column, or pair a column of the joined table
 * with a column of the other table.
 */
public interface JoinOnQueryBuilder<M extends Model> {
    /**
     * Used with join builders for specifying relationships.
     * @param columnCollection name of a collection column
     * @return Object, which extends {@link ModelQueryBuilder}
     */
    ModelQueryBuilder<M> on(String columnCollection);

    /**
     * Used with join builders for specifying relationships.
     *
     * @param columnInJoined name of column in a joined table
     * @param columnInJoin name of column in a non-joined table
     * @return Object, which extends {@link ModelQueryBuilder}
     */
    ModelQueryBuilder<M> on(String columnInJoined, String columnInJoin);
}
