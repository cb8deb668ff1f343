/*
 * Holds a precompiled SQL statement with its WHERE clause, table, depth and ordered placeholder
 * names, and collects the values bound to those placeholders. Callers bind values through the
 * useVariable overloads, which turn each value into a string, store it under the placeholder's
 * name and return the same object so calls can chain. Subclasses call prepareArgs when building
 * their final query to get the values as an array in placeholder order. The four column lists
 * record which model attributes the query reads, and allColumns marks that every attribute of the
 * table is used.
 */
package pl.torvitec.database.queries.impl;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.GenericCompiledQuery;
import pl.torvitec.database.queries.Placeholder;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.SQLiteTable;

/**
 * C is the concrete subclass type, and each useVariable casts this to C, so a subclass must pass
 * itself as C, as the compiled query classes here do.
 */
public abstract class AbstractCompiledQuery<T extends Model, C extends GenericCompiledQuery<T, C>> implements GenericCompiledQuery<T, C> {
    protected Class<T> modelClass;
    protected ArrayList<String> placeholders;
    protected String compiledSql;
    protected String whereClause;
    protected SQLiteTable table;
    protected int depth;
    protected boolean allColumns;
    protected List<ModelAttribute> simpleColumns;
    protected List<ModelAttribute> referenceColumns;
    protected List<ModelAttribute> customQueryColumns;
    protected List<ModelAttribute> collectionColumns;
    /**
     * Maps a placeholder name to its bound value in string form; binding the same name again
     * replaces the earlier value.
     */
    protected Map<String, String> variables;

    public AbstractCompiledQuery(Class<T> modelClass, SQLiteTable table, String compiledSQL, String whereClause, ArrayList<String> placeholders, int depth) {
        this.modelClass = modelClass;
        this.placeholders = placeholders;
        this.compiledSql = compiledSQL;
        this.whereClause = whereClause;
        this.table = table;
        this.depth = depth;
        // This constructor takes no column lists, so the query counts as using all columns and the
        // lists start empty.
        this.allColumns = true;
        this.simpleColumns = new ArrayList<>();
        this.referenceColumns = new ArrayList<>();
        this.customQueryColumns = new ArrayList<>();
        this.collectionColumns = new ArrayList<>();
        this.variables = new HashMap<>();
    }

    public AbstractCompiledQuery(Class<T> modelClass, SQLiteTable table, String compiledSQL, String whereClause, ArrayList<String> placeholders, int depth, List<ModelAttribute> simpleColumns, List<ModelAttribute> referenceColumns, List<ModelAttribute> collectionColumns, List<ModelAttribute> customQueryColumns) {
        this.modelClass = modelClass;
        this.placeholders = placeholders;
        this.compiledSql = compiledSQL;
        this.whereClause = whereClause;
        this.table = table;
        this.depth = depth;
        // Given lists mean a chosen subset, so allColumns starts false; only a null simpleColumns
        // turns it back on, and the other three lists are then ignored.
        this.allColumns = false;
        if (simpleColumns == null) {
            // no columns given: fill the lists with all attributes of the table
            allColumns = true;
            this.simpleColumns = new ArrayList<>();
            this.referenceColumns = new ArrayList<>();
            this.collectionColumns = new ArrayList<>();
            this.customQueryColumns = new ArrayList<>();
            ModelQueryBuilderImpl.splitAttributes(table, this.simpleColumns, this.referenceColumns, this.collectionColumns, this.customQueryColumns, true);
        } else {
            this.simpleColumns = simpleColumns;
            this.referenceColumns = referenceColumns;
            this.customQueryColumns = customQueryColumns;
            this.collectionColumns = collectionColumns;
        }
        this.variables = new HashMap<>();
    }

    @Override
    public C useVariable(Placeholder placeholder, @NonNull String value) {
        variables.put(placeholder.getName(), value);
        return (C) this;
    }

    @Override
    public C useVariable(Placeholder placeholder, @NonNull Number value) {
        // Numbers are bound through toString, so 42 becomes "42" and 1.5 becomes "1.5".
        variables.put(placeholder.getName(), value.toString());
        return (C) this;
    }

    @Override
    public C useVariable(Placeholder placeholder, char value) {
        variables.put(placeholder.getName(), Character.toString(value));
        return (C) this;
    }

    @Override
    public C useVariable(Placeholder placeholder, @NonNull Collection values) {
        variables.put(placeholder.getName(), ModelQueryBuilderImpl.collectionToString(values).toString());
        return (C) this;
    }

    /**
     * Looks up each placeholder name in order: placeholders [id, name] with only name bound to "x"
     * give [null, "x"]. A name listed twice gets the same value in both slots.
     */
    protected String[] prepareArgs() {
        String[] args = new String[placeholders.size()];
        for (int i = 0; i < placeholders.size(); i++) {
            args[i] = variables.get(placeholders.get(i));
        }
        return args;
    }
}
