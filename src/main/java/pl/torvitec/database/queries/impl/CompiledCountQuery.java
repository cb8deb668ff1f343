/*
 * Binds placeholder values for a precompiled COUNT query and turns them into a CountQuery that
 * carries the resolved arguments, the SQL, the WHERE clause, the depth and the allColumns flag.
 */
package pl.torvitec.database.queries.impl;

import java.util.ArrayList;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.CountQuery;
import pl.torvitec.database.queries.GenericCompiledQuery;
import pl.torvitec.database.schema.type.SQLiteTable;

public class CompiledCountQuery<T extends Model> extends AbstractCompiledQuery<T, CompiledCountQuery<T>> implements GenericCompiledQuery<T, CompiledCountQuery<T>> {
    public CompiledCountQuery(Class<T> modelClass, SQLiteTable table, String compiledSQL, String whereClause, ArrayList<String> placeholders, int depth) {
        super(modelClass, table, compiledSQL, whereClause, placeholders, depth);
    }

    @Override
    public CountQuery<T> getQuery() {
        // Arguments are resolved on every call, so values bound later with useVariable show up in
        // the next query built.
        String[] args = prepareArgs();
        return new CountQuery<>(modelClass, table, compiledSql, args, whereClause, depth, allColumns);
    }
}
