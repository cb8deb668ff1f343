/*
 * Builds and maintains the application's SQLite schema from registered model classes and hands out
 * one shared database handle. When the helper opens the database, onConfigure enables foreign keys
 * and initializes model types, then onCreate builds every table, or onUpgrade lets a strategist
 * choose tables to drop and recreate together with their dependents. After each fresh open,
 * checkState runs create handlers once per database, tracked by a preferences flag, and upgrade
 * handlers with the version recorded by onUpgrade. Collaborators and handler lists arrive through
 * setters before the first open; the get methods synchronize on this instance and reuse the open
 * handle.
 */
package pl.torvitec.database.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.database.enhancers.AbstractRecreateTableStrategist;
import pl.torvitec.database.enhancers.AbstractTableCreatedEnhancer;
import pl.torvitec.database.handlers.AbstractDatabaseCreateHandler;
import pl.torvitec.database.handlers.AbstractDatabaseUpgradeHandler;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.queries.builders.factory.QueryBuilderFactory;
import pl.torvitec.database.queries.builders.impl.ModelQueryBuilderImpl;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.SQLiteTable;

/**
 * SQLiteConnection
 * handling db connection, create and upgrade
 *
 */
public class SQLiteConnection extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteConnection";

    /**
     * Pre-upgrade version recorded by onUpgrade and consumed by checkState, which resets it; 0
     * means no upgrade handlers are pending.
     */
    private int oldVersion = 0;
    private Context context;
    private Configuration configuration;
    private Set<Class<? extends Model>> models;
    /**
     * Single handle returned by every get method; replaced only when it is closed or, for writes,
     * read-only.
     */
    private SQLiteDatabase openedDatabase;

    private SQLiteModelTypeResolver modelTypeResolver;
    private QueryBuilderFactory queryBuilderFactory;
    private AbstractRecreateTableStrategist recreateTableStrategist;

    private List<AbstractDatabaseCreateHandler> databaseCreateHandlerList;
    private List<AbstractTableCreatedEnhancer> tableCreatedEnhancerList;
    private List<AbstractDatabaseUpgradeHandler> databaseUpgradeHandlerList;

    @Deprecated
    public SQLiteConnection(Context context, Configuration configuration) {
        // The database file name joins two settings, e.g. "app" and ".db" give "app.db"; the
        // version defaults to 1 when unset.
        super(context,
                configuration.getString("database.name") + configuration.getString("database.sql.extension"),
                null, configuration.getInteger("database.version", 1));
        this.context = context;
        this.configuration = configuration;

        // Validated after the super call because Java requires that call first; an empty name
        // throws.
        if (TextUtils.isEmpty(configuration.getString("database.name"))) {
            throw new InvalidConfigurationException("Database name can not be empty");
        }
    }

    public static SQLiteConnection getInstance() {
        SQLiteConnection connection;
        try {
            // Looks up the instance registered as "sqlConnection"; a lookup failure surfaces as
            // InvalidConfigurationException.
            connection = (SQLiteConnection) Torvitec.getDefault().getContextManager().getInstance("sqlConnection");
        } catch (TorvitecContextException pce) {
            throw  new InvalidConfigurationException("Can not use local database in current configuration");
        }
        return connection;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are built only when models were set and "database.table.init" is not false.
        if (models != null && configuration.getBoolean("database.table.init", true)) {
            modelTypeResolver.initializeTypes(models);

            // For each cached type, its query builder's create statements run first, then every
            // enhancer's extra statements; an enhancer returning null adds nothing.
            for (Map.Entry<Class, ModelType> entry : modelTypeResolver.getTypeDependenciesManager().getTypesCache().entrySet()) {
                for (String sqlTable : queryBuilderFactory.getQueryBuilder(entry.getValue().getModelClass()).createTable()) {
                    db.execSQL(sqlTable);
                }

                for (AbstractTableCreatedEnhancer tableCreatedEnhancer : tableCreatedEnhancerList) {
                    String[] statementList = tableCreatedEnhancer.enhance(entry.getValue());
                    if (statementList != null) {
                        for (String statement : statementList) {
                            db.execSQL(statement);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Without a strategist no table changes, yet the old version is still recorded below so
        // upgrade handlers run.
        if (recreateTableStrategist != null) {

            Set<Class<? extends Model>> modelList = modelTypeResolver.getTypeDependenciesManager().getAllObjects();
            if (modelList != null) {

                // Insertion order fixes recreation order, and membership stops a table already
                // dropped as a dependent from being handled again.
                Set<ModelType> tablesToUpgrade = new LinkedHashSet<ModelType>();

                try {
                    // All drops and recreations share one transaction; an exception skips
                    // setTransactionSuccessful, so endTransaction rolls everything back.
                    db.beginTransaction();

                    for (Class<? extends Model> type : modelList) {
                        SQLiteTable modelType = modelTypeResolver.getType(type);

                        AbstractRecreateTableStrategist.ModelVersion modelVersion = new AbstractRecreateTableStrategist.ModelVersion();
                        modelVersion.setModelClass(type);
                        modelVersion.setOldVersion(oldVersion);

                        // Only Boolean.TRUE triggers a rebuild; false or null keeps the table and
                        // its data.
                        Boolean makeDecision = recreateTableStrategist.makeDecision(modelVersion);

                        if (Boolean.TRUE.equals(makeDecision) && !tablesToUpgrade.contains(modelType)) {
                            // Dependents are dropped and queued before the type itself, e.g. if B
                            // depends on A and A is chosen, the set becomes [B, A] and B is
                            // recreated first.
                            for (Class<? extends Model> modelClazzDependent : modelTypeResolver.getTypeDependenciesManager().getAllDependentObjects(modelTypeResolver.getTypeDependenciesManager().getDependency(type))) {
                                SQLiteTable dependentType = modelTypeResolver.getType(modelClazzDependent);
                                dropTable(db, dependentType);
                                tablesToUpgrade.add(dependentType);
                            }

                            dropTable(db, modelType);
                            tablesToUpgrade.add(modelType);
                        }
                    }

                    // Recreation mirrors onCreate: builder statements, then enhancer statements,
                    // for each dropped table.
                    for (ModelType type : tablesToUpgrade) {
                        for (String sqlTable : queryBuilderFactory.getQueryBuilder(type.getModelClass()).createTable()) {
                            db.execSQL(sqlTable);
                        }

                        for (AbstractTableCreatedEnhancer tableCreatedEnhancer : tableCreatedEnhancerList) {
                            String[] statementList = tableCreatedEnhancer.enhance(type);
                            if (statementList != null) {
                                for (String statement : statementList) {
                                    db.execSQL(statement);
                                }
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        // Saved here because upgrade handlers run later from checkState, once the handle is
        // available.
        this.oldVersion = oldVersion;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs on every open, so foreign key enforcement applies to each new
        // connection.
        db.execSQL("PRAGMA foreign_keys = ON;");

        if (configuration.getBoolean("database.table.init", true)) {
            // Types are initialized on every open, so the resolver is ready even when neither
            // onCreate nor onUpgrade runs because the version is current.
            modelTypeResolver.initializeTypes(models);
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // An open writable handle is reused as is; a read-only one is closed so a writable handle
        // replaces it.
        if (openedDatabase != null && openedDatabase.isOpen()) {
            if (openedDatabase.isReadOnly()) {
                openedDatabase.close();
            } else {
                if (openedDatabase.inTransaction()) {
                    // the pending transaction belongs to the calling thread, so it gets the same handle
                    Log.d(TAG, "Transaction pending on current thread");
                }
                return this.openedDatabase;
            }
        }
        getWritableDatabaseAndCheckState();
        return this.openedDatabase;
    }

    protected void getWritableDatabaseAndCheckState() {
        try {
            // Opening here triggers onConfigure and onCreate or onUpgrade, so oldVersion is
            // already set when checkState runs below.
            this.openedDatabase = super.getWritableDatabase();
        } catch (SQLiteDiskIOException diskIOException) {


            Log.e(TAG, "I/O exception when opening database", diskIOException);
            // give it one more try
            try {
                // One retry after 100 ms; a second disk I/O failure propagates to the caller.
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
                // nothing to do, throwing original exception
                throw diskIOException;
            }

            this.openedDatabase = super.getWritableDatabase();
        }
        // Runs only after a fresh open, never when the existing handle is reused.
        this.checkState();
    }


    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Plain reads do not allow dirty access and share the same handle as writes.
        return _getReadableDatabase(false, false);
    }

    /**
     * Same lookup with allowDirty set.
     */
    public SQLiteDatabase getDirtyReadableDatabase() {
        return this._getReadableDatabase(true, false);
    }

    /**
     * With allowDirty, the shared handle is returned even mid-transaction, exposing uncommitted
     * changes. Otherwise a transaction pending here belongs to the calling thread, so the handle is
     * returned to it as well.
     * With no open handle, a writable one is opened.
     */
    public synchronized SQLiteDatabase _getReadableDatabase(boolean allowDirty, boolean sync) {
        if (this.openedDatabase != null && this.openedDatabase.isOpen()) {
            if (!this.openedDatabase.inTransaction()) {
                return this.openedDatabase;
            } else if (allowDirty) {
                Log.d(TAG, "!!! Reading uncommitted database changes");
                return this.openedDatabase;
            } else {
                // inTransaction is per thread, so this is the calling thread's own transaction
                Log.d(TAG, "Reading within current thread transaction");
                return openedDatabase;
            }
        } else {
            getWritableDatabaseAndCheckState();
            return this.openedDatabase;
        }
    }

    protected void checkState() {
        // Preferences are named "pl.torvitec." plus the database name, so each database keeps its
        // own first-run flag.
        SharedPreferences preferences = context.getSharedPreferences("pl.torvitec." + configuration.getString("database.name"), Context.MODE_PRIVATE);
        // A missing key reads as true, so a new or cleared data directory counts as the first run.
        boolean firstRun = preferences.getBoolean("torvitec_database_first_run", true);

        if (firstRun) {

            // The flag is cleared before the handlers run, so a handler that throws is not retried
            // on the next open.
            preferences.edit().putBoolean("torvitec_database_first_run", false).apply();

            for (AbstractDatabaseCreateHandler databaseCreateHandler : databaseCreateHandlerList) {
                databaseCreateHandler.handle(null);
            }
        }

        // Reset before notifying so each upgrade is reported once, e.g. going from version 2 to 3
        // passes 2 to every handler a single time.
        if (this.oldVersion > 0) {
            final int oldVersion = this.oldVersion;
            this.oldVersion = 0;

            for (AbstractDatabaseUpgradeHandler databaseUpgradeHandler : databaseUpgradeHandlerList) {
                databaseUpgradeHandler.handle(oldVersion);
            }
        }
    }

    /**
     * Drops the model's table and, for each collection attribute, its separate collection table;
     * IF EXISTS keeps repeated drops of shared dependents harmless.
     */
    protected void dropTable(SQLiteDatabase db, SQLiteTable modelType) {
        db.execSQL("DROP TABLE IF EXISTS " + modelType.getName());
        for (ModelAttribute attribute : modelType.getAttributes()) {
            if (attribute.isCollection()) {
                db.execSQL("DROP TABLE IF EXISTS " + ModelQueryBuilderImpl.getCollectionTable(modelType, attribute).getTableName());
            }
        }
    }

    public SQLiteModelTypeResolver getModelTypeResolver() {
        return modelTypeResolver;
    }

    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver) {
        this.modelTypeResolver = modelTypeResolver;
    }

    public QueryBuilderFactory getQueryBuilderFactory() {
        return queryBuilderFactory;
    }

    public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
        this.queryBuilderFactory = queryBuilderFactory;
    }

    public void setModels(Set<Class<? extends Model>> models) {
        this.models = models;
    }

    public AbstractRecreateTableStrategist getRecreateTableStrategist() {
        return recreateTableStrategist;
    }

    public void setRecreateTableStrategist(AbstractRecreateTableStrategist recreateTableStrategist) {
        this.recreateTableStrategist = recreateTableStrategist;
    }

    public List<AbstractDatabaseCreateHandler> getDatabaseCreateHandlerList() {
        return databaseCreateHandlerList;
    }

    public void setDatabaseCreateHandlerList(List<AbstractDatabaseCreateHandler> databaseCreateHandlerList) {
        this.databaseCreateHandlerList = databaseCreateHandlerList;
    }

    public List<AbstractTableCreatedEnhancer> getTableCreatedEnhancerList() {
        return tableCreatedEnhancerList;
    }

    public void setTableCreatedEnhancerList(List<AbstractTableCreatedEnhancer> tableCreatedEnhancerList) {
        this.tableCreatedEnhancerList = tableCreatedEnhancerList;
    }

    public List<AbstractDatabaseUpgradeHandler> getDatabaseUpgradeHandlerList() {
        return databaseUpgradeHandlerList;
    }

    public void setDatabaseUpgradeHandlerList(List<AbstractDatabaseUpgradeHandler> databaseUpgradeHandlerList) {
        this.databaseUpgradeHandlerList = databaseUpgradeHandlerList;
    }

}
