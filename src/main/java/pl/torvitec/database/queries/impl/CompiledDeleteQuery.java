/*
 * Binds placeholder values for a precompiled DELETE statement and builds a DeleteQuery from the
 * SQL, WHERE clause, depth and resolved arguments.
 */
package pl.torvitec.database.queries.impl;

import java.util.ArrayList;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.DeleteQuery;
import pl.torvitec.database.queries.GenericCompiledQuery;
import pl.torvitec.database.schema.type.SQLiteTable;

public class CompiledDeleteQuery<T extends Model> extends AbstractCompiledQuery<T, CompiledDeleteQuery<T>> implements GenericCompiledQuery<T, CompiledDeleteQuery<T>> {
    public CompiledDeleteQuery(Class<T> modelClass, SQLiteTable table, String compiledSQL, String whereClause, ArrayList<String> placeholders, int depth) {
        super(modelClass, table, compiledSQL, whereClause, placeholders, depth);
    }

    @Override
    public DeleteQuery<T> getQuery() {
        // Each call resolves arguments afresh from the current bindings; unlike the count query,
        // no column flag is passed on.
        String[] args = prepareArgs();
        return new DeleteQuery<>(modelClass, table, compiledSql, args, whereClause, depth);
    }
}
