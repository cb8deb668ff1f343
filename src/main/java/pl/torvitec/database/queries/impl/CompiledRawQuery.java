/*
 * Wraps SQL whose arguments are already fixed and produces a RawQuery that carries them along with
 * the column lists naming the attributes to read.
 */
package pl.torvitec.database.queries.impl;

import java.util.List;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.GenericCompiledQuery;
import pl.torvitec.database.queries.RawQuery;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.SQLiteTable;

public class CompiledRawQuery<T extends Model> extends AbstractCompiledQuery<T, CompiledRawQuery<T>> implements GenericCompiledQuery<T, CompiledRawQuery<T>> {
    private String[] args;

    public CompiledRawQuery(Class<T> modelClass, SQLiteTable table, String compiledSQL, String[] args, String whereClause, List<ModelAttribute> simpleColumns, List<ModelAttribute> referenceColumns, List<ModelAttribute> collectionColumns, List<ModelAttribute> customQueryColumns, int depth) {
        // No placeholder list is passed because the arguments arrive ready-made; a null
        // simpleColumns makes the parent fill all four lists from the table.
        super(modelClass, table, compiledSQL, whereClause, null, depth, simpleColumns, referenceColumns, collectionColumns, customQueryColumns);
        this.args = args;
    }

    @Override
    public RawQuery<T> getQuery() {
        // Passes the stored args unchanged instead of calling prepareArgs, so values bound with
        // useVariable never reach this query.
        return new RawQuery<>(modelClass, table, compiledSql, args, whereClause, simpleColumns, referenceColumns, collectionColumns, customQueryColumns, depth, allColumns);
    }
}
