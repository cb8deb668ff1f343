/*
 * A Query variant that keeps the SQL, arguments, WHERE clause, depth and column flag but passes
 * null for all four attribute lists.
 */
package pl.torvitec.database.queries;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.type.SQLiteTable;

public class CountQuery<M extends Model> extends Query<M> {

    public CountQuery(Class<M> modelClass, SQLiteTable table, String sql, String[] args, String whereClause, int depth, boolean allColumns) {
        super(modelClass, table, sql, args, whereClause, null, null, null, null, depth, allColumns);
    }

}
