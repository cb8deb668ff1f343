/*
 * Brings a model's SQLite table in line with its type description. getOrCreateTable updates every
 * type the model depends on, then the model itself. updateTableIfNeeded runs updateTable for a
 * type that is not yet marked updated, and guards against re-entry on the same thread. updateTable
 * adds missing plain columns, creates collection tables and recurses into referenced types. An
 * SQLiteException during that sync leads to creating the table through the query builder and then
 * running the table-created enhancers; setConnection must be called before any of this.
 */
package pl.torvitec.database.schema.type;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.database.enhancers.AbstractTableCreatedEnhancer;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.TypeDependenciesManager;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.type.impl.SQLiteTableImpl;

public class SQLiteTableHelper {

    private static final String TAG = "SQLiteTableHelper";
    private Context context;
    /**
     * Source of the type resolver, the query builders and the enhancers; updateTableIfNeeded and
     * updateTable dereference it.
     */
    private SQLiteConnection connection;
    // Per thread: a table being updated on another thread must not be skipped here.
    private final ThreadLocal<Set<Class<? extends Model>>> updatingTables =
            new ThreadLocal<Set<Class<? extends Model>>>() {
                @Override
                protected Set<Class<? extends Model>> initialValue() {
                    return new HashSet<>();
                }
            };

    /**
     * Leaves connection unset, so setConnection must follow before use.
     */
    @Deprecated
    public SQLiteTableHelper() {
        super();
    }

    /**
     * Looks the helper up by name in the default context manager; the cast fails if an object of
     * another class is registered under that name.
     */
    public static SQLiteTableHelper getInstance() {
        return (SQLiteTableHelper) Torvitec.getDefault().getContextManager()
                .getInstance("sqliteTableHelper");
    }

    public SQLiteTable getOrCreateTable(Class<? extends Model> modelClass,
                                        SQLiteDatabase database) throws InvalidConfigurationException {
        SQLiteTableImpl type = (SQLiteTableImpl) connection.getModelTypeResolver().getType(
                modelClass
        );
        TypeDependenciesManager typeDependenciesManager =
                connection.getModelTypeResolver().getTypeDependenciesManager();
        // Dependencies are updated before the model itself. updateTableIfNeeded returns at once
        // for types already marked updated, so repeated dependencies cost only a lookup.
        for (Class<? extends Model> modelDependency : typeDependenciesManager.getAllDependentObjects(
                typeDependenciesManager.getDependency(modelClass))) {
            updateTableIfNeeded(modelDependency, database);
        }
        updateTableIfNeeded(modelClass, database);
        return type;
    }

    protected void updateTableIfNeeded(Class<? extends Model> modelClass,
                                       SQLiteDatabase database) {
        SQLiteTableImpl type = (SQLiteTableImpl) connection.getModelTypeResolver().getType(
                modelClass
        );
        Set<Class<? extends Model>> updating = updatingTables.get();
        // add returns false when this thread is already updating the class, which breaks cycles: A
        // references B, B references A, and the inner call for A does nothing. The updated flag
        // skips types synced earlier.
        if (!type.isUpdated() && updating.add(modelClass)) {
            try {
                updateTable(type, database);
            } finally {
                // Removal in finally keeps the set accurate when updateTable throws, so a later
                // call can try again.
                updating.remove(modelClass);
            }
        }
    }

    protected void updateTable(SQLiteTableImpl type,
                               SQLiteDatabase database) {
        Class<? extends Model> modelClass = type.getModelClass();
        try {
            // Collects the plain columns missing from the table. They are added only after every
            // attribute has been scanned and its referenced types synced.
            List<ModelAttribute> localColumns = new LinkedList<>();
            for (ModelAttribute attribute : type.getAttributes()) {
                if (!attribute.isCollection()) {
                    if (!doesColumnExist(database, type.getName(),
                            attribute.getName()
                    )) {
                        // Self-references are not recursed into, since that type is the one being
                        // updated; other referenced types are synced before the column pointing at
                        // them is added.
                        if (attribute.isReference() && !modelClass.equals(
                                attribute.getReferenceClass()
                        )) {
                            updateTableIfNeeded(attribute.getReferenceClass(), database);
                        }
                        localColumns.add(attribute);
                    }
                } else {
                    // Collections are handled whether or not their table exists: the referenced
                    // type is synced, then the builder's collection statement runs on every update
                    // of this type.
                    if (!modelClass.equals(attribute.getReferenceClass())) {
                        updateTableIfNeeded(attribute.getReferenceClass(), database);
                    }
                    try {
                        String createTable = connection.getQueryBuilderFactory()
                                .getQueryBuilder(type.getModelClass())
                                .createCollection(attribute);
                        database.execSQL(createTable);
                    } catch (Exception e) {
                        // Any failure while building or running the collection statement is
                        // rethrown wrapped as InvalidConfigurationException.
                        throw new InvalidConfigurationException(e);
                    }
                }
            }
            if (!localColumns.isEmpty()) {
                for (ModelAttribute attribute : localColumns) {
                    String insertColumn = connection.getQueryBuilderFactory()
                            .getQueryBuilder(type.getModelClass())
                            .insertColumn(attribute);
                    try {
                        database.execSQL(insertColumn);
                    } catch (SQLException e) {
                        // Only ModelAttributeImpl attributes of an existing table get a retry;
                        // others rethrow, which reaches the outer catch when the error is an
                        // SQLiteException.
                        if (attribute instanceof ModelAttributeImpl
                                && doesTableExist(database, type.getName())) {
                            // retry without the default value the column could not be added with
                            attribute.setProperty("default_value", null);
                            insertColumn = connection.getQueryBuilderFactory()
                                    .getQueryBuilder(type.getModelClass())
                                    .insertColumn(attribute);
                            // If this fails again the SQLiteException falls through to the
                            // create-table path.
                            database.execSQL(insertColumn);
                            Log.e(TAG,
                                    "Added column " + attribute.getName() + " without default value"
                            );
                        } else {
                            throw e;
                        }
                    }
                }
            }
            // Reached only when every step above succeeded. The create path below does not set the
            // flag, so the next call checks this table again.
            type.setUpdated(true);
        } catch (SQLiteException e) {
            try {
                Collection<String> createTableStatements = connection.getQueryBuilderFactory()
                        .getQueryBuilder(type.getModelClass())
                        .createTable();
                // Statements run in the builder's order, and the enhancers run only after all of
                // them succeed; the first failure stops the rest and is wrapped as
                // InvalidConfigurationException.
                for (String statement : createTableStatements) {
                    database.execSQL(statement);
                }
                List<AbstractTableCreatedEnhancer> enhancers = connection.getTableCreatedEnhancerList();
                for (AbstractTableCreatedEnhancer enhancer : enhancers) {
                    String[] enhancerQuery = enhancer.enhance(type);
                    // A null array from an enhancer means it adds no statements.
                    if (enhancerQuery != null) {
                        for (String query : enhancerQuery) {
                            database.execSQL(query);
                        }
                    }
                }
            } catch (Exception ex) {
                throw new InvalidConfigurationException(ex);
            }
        }
    }

    protected boolean doesColumnExist(SQLiteDatabase database, String tableName,
                                      String columnName) {
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        boolean columnExists = false;
        // Column names match ignoring case, in line with SQLite identifiers; for example, "Name"
        // in the table matches the attribute "name".
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (name.equalsIgnoreCase(columnName)) {
                columnExists = true;
                break;
            }
        }
        cursor.close();
        return columnExists;
    }

    private boolean doesTableExist(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        boolean tableExists = cursor.getCount() > 0;
        cursor.close();
        return tableExists;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must be called before getOrCreateTable, since the helper reaches its resolver and builders
     * only through this connection.
     */
    public void setConnection(SQLiteConnection connection) {
        this.connection = connection;
    }
}
