/*
 * Holds what is needed to run one statement against a table and map its rows back to model class
 * M. This covers the raw SQL, its string arguments, the WHERE clause, and four ModelAttribute
 * lists split by kind. The constructors store each value as given, with no checks or copies, so
 * subclasses decide which lists exist; CountQuery and DeleteQuery pass null for all four. After
 * construction only _setArgs changes any state.
 */
package pl.torvitec.database.queries;

import java.util.List;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.SQLiteTable;

/**
 * Creates new query for executing. Contains raw sql and lists of model's attributes for
 * properly result interpretation.
 */

public class Query<M extends Model> {

    /**
     * This stays false unless the twelve-argument constructor sets it.
     */
    protected boolean forceComposition = false;
    protected Class<M> modelClass;
    protected String sql;
    protected String[] args;
    protected String whereClause;
    protected SQLiteTable table;
    /**
     * The four attribute lists may be null, as they are for CountQuery and DeleteQuery, so readers
     * must check before iterating.
     */
    protected List<ModelAttribute> simpleAttributes;
    protected List<ModelAttribute> referenceAttributes;
    protected List<ModelAttribute> customQueryAttributes;
    protected List<ModelAttribute> collectionAttributes;
    protected int depth;
    protected boolean allColumns;

    /**
     * The parameter order is simple, reference, collection, then custom-query attributes; a caller
     * that swaps the last two lists gets mismatched fields.
     */
    public Query(Class<M> modelClass, SQLiteTable table, String sql, String[] args, String whereClause, List<ModelAttribute> simpleAttributes,
                 List<ModelAttribute> referenceAttributes, List<ModelAttribute> collectionAttributes, List<ModelAttribute> customQueryAttributes, int depth, boolean allColumns) {
        this.modelClass = modelClass;
        this.sql = sql;
        this.args = args;
        this.whereClause = whereClause;
        this.table = table;
        this.simpleAttributes = simpleAttributes;
        this.referenceAttributes = referenceAttributes;
        this.customQueryAttributes = customQueryAttributes;
        this.collectionAttributes = collectionAttributes;
        this.depth = depth;
        this.allColumns = allColumns;
    }

    public Query(Class<M> modelClass, SQLiteTable table, String sql, String[] args, String whereClause, List<ModelAttribute> simpleAttributes,
                 List<ModelAttribute> referenceAttributes, List<ModelAttribute> collectionAttributes, List<ModelAttribute> customQueryAttributes, int depth, boolean allColumns, boolean forceComposition) {
        // Delegating first fills every other field, and the flag is then overwritten; a Java
        // this() call must come first, so this order is fixed.
        this(modelClass, table, sql, args, whereClause, simpleAttributes, referenceAttributes, collectionAttributes, customQueryAttributes, depth, allColumns);
        this.forceComposition = forceComposition;
    }

    public Class<M> getModelClass() {
        return modelClass;
    }

    public String getSql() {
        return sql;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to its elements alters this
     * query's arguments.
     */
    public String[] getArgs() {
        return args;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public SQLiteTable getTable() {
        return table;
    }

    public List<ModelAttribute> getSimpleAttributes() {
        return simpleAttributes;
    }

    public List<ModelAttribute> getReferenceAttributes() {
        return referenceAttributes;
    }

    public List<ModelAttribute> getCustomQueryAttributes() {
        return customQueryAttributes;
    }

    public List<ModelAttribute> getCollectionAttributes() {
        return collectionAttributes;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isAllColumns() {
        return allColumns;
    }

    public boolean isForceComposition() {
        return forceComposition;
    }

    /**
     * Inner API
     */

    public void _setArgs(String[] args) {
        // Replaces the whole argument array by reference; later getArgs calls return this same
        // array.
        this.args = args;
    }
}
