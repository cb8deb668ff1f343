/*
 * A Query variant that carries SQL and arguments but has null attribute lists and allColumns
 * always true, so it holds no row-mapping data.
 */
package pl.torvitec.database.queries;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.type.SQLiteTable;

/**
 * Contains WHERE clause.
 */
public class DeleteQuery<M extends Model> extends Query<M> {

    public DeleteQuery(Class<M> modelClass, SQLiteTable table, String sql, String[] args, String whereClause, int depth) {
        super(modelClass, table, sql, args, whereClause, null, null, null, null, depth, true);
    }

}
