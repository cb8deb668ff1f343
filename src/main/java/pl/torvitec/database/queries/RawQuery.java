/*
 * A Query variant that exposes the full eleven-argument constructor and forwards each argument
 * unchanged. Unlike CountQuery and DeleteQuery it can carry attribute lists, while
 * forceComposition keeps its default of false.
 */
package pl.torvitec.database.queries;

import java.util.List;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.SQLiteTable;

public class RawQuery<M extends Model> extends Query<M> {

    public RawQuery(Class<M> modelClass, SQLiteTable table, String sql, String[] args, String whereClause, List<ModelAttribute> simpleAttributes, List<ModelAttribute> referenceAttributes, List<ModelAttribute> collectionAttributes, List<ModelAttribute> customQueryAttributes, int depth, boolean allColumns) {
        super(modelClass, table, sql, args, whereClause, simpleAttributes, referenceAttributes, collectionAttributes, customQueryAttributes, depth, allColumns);
    }

}
