package pl.torvitec.database;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import pl.torvitec.R;
import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.exceptions.ReflectionException;
import pl.torvitec.core.logger.Log;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.reflection.scanners.impl.ModelClassScanner;
import pl.torvitec.database.services.ModelService;

/**
 * Database extension that registers database service
 * and all required helpers/managers
 */
public class DatabaseExtension implements ExtensionLoader {

    public static final String EXT_CODE = "torvitec_database";

    private static final String EXT_NAME = "Torvitec Database";
    private static final String EXT_VERSION = "1.1.190726-SNAPSHOT";

    public static final String CONFIG_DATABASE_NAME = "database.name";
    public static final String CONFIG_DATABASE_VERSION = "database.version";
    public static final String CONFIG_SCAN_FOR_MODELS = "database.scan.models";
    public static final String CONFIG_MODELS_PACKAGE = "database.models.package";
    public static final String CONFIG_DATE_FORMAT = "database.date.format";
    public static final String CONFIG_DATABASE_INHERITANCE_TYPE = "database.inheritance.type";
    public static final String CONFIG_TABLE_INIT = "database.table.init";
    public static final String CONFIG_DATABASE_FILE_EXTENSION = "database.sql.extension";
    public static final String CONFIG_DATABASE_PAGE_SIZE = "database.page.size";

    private static DatabaseExtension instance = null;

    protected Torvitec torvitec;
    protected ContextManager contextManager;

    /**
     * Static access to extension instance
     *
     * @return extension instance
     */
    public static DatabaseExtension getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (instance == null) {
            instance = new DatabaseExtension();
        }
        return instance;
    }

    /**
     * Protected constructor that allows existing instance to be extended
     */
    protected DatabaseExtension() {
        // extendable by default
    }

    @Override
    public Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitec, ContextManager contextManager) {
        return new HashSet<>();
    }

    @Override
    public boolean loadExtension(Torvitec torvitec, ContextManager contextManager) {
        final TorvitecConfiguration configuration = torvitec.getConfiguration();
        this.torvitec = torvitec;
        this.contextManager = contextManager;
        // Runs before any configuration value is read, so the checks below also see keys provided
        // by the bundled resource.
        configuration.loadIfNotExist(torvitec.getContext(), R.raw.torvitec_database);
        // Model scanning is off unless it is configured. Every path (no scan, scan, or failed
        // scan) registers "databaseModels", so the name exists before dependencies are wired
        // below.
        if (configuration.getBoolean(CONFIG_SCAN_FOR_MODELS, false)) {
            findModels(torvitec, contextManager, configuration);
        } else {
            contextManager.registerInstance("databaseModels", new LinkedHashSet<>());
        }
        contextManager.useDependencies(R.raw.torvitec_database_context);
        // Records in the shared configuration that this extension has loaded, under
        // "extension.load.torvitec_database".
        configuration.setBoolean("extension.load." + EXT_CODE, true);
        return true;
    }

    protected void findModels(Torvitec torvitec, ContextManager contextManager, Configuration configuration) {
        // Falls back to the application package name when no models package is configured.
        final String defaultPackage = configuration.asMap().containsKey(CONFIG_MODELS_PACKAGE)
                                      ? configuration.getString(CONFIG_MODELS_PACKAGE)
                                      : torvitec.getContext().getPackageName();
        try {
            // The scanner receives the app version and the inverse of the dev-mode flag.
            contextManager.registerInstance("databaseModels", new ModelClassScanner(
                    torvitec.getContext(), defaultPackage, Model.class, torvitec.getAppVersion(), !torvitec.inDevMode()
            ).scan());
        } catch (ReflectionException e) {
            Log.e(EXT_CODE, "Model class scanning failed");
            // A scan failure is only logged. The model set falls back to an empty one, and
            // loadExtension still returns true.
            contextManager.registerInstance("databaseModels", new LinkedHashSet<>());
        }
    }

    @Override
    public void destroyExtension(Torvitec torvitec, ContextManager contextManager) {
        // After this, the instance lookups below throw NullPointerException until the extension is
        // loaded again.
        this.torvitec = null;
        this.contextManager = null;
    }

    @Override
    public String getCode() {
        return EXT_CODE;
    }

    @Override
    public String getVersion(Configuration configuration) {
        return EXT_VERSION;
    }

    @Override
    public String getName(Configuration configuration) {
        return EXT_NAME;
    }

    /**
     * Gets managed instance by name
     *
     * @param name instance name
     * @return managed instance
     * @throws TorvitecContextException if specified instance or definition don't exist
     */
     public Object getInstance(String name) throws TorvitecContextException {
        return contextManager.getInstance(name);
    }

    /**
     * Gets or creates instance of given type
     *
     * @param type instance type
     * @param <T> instance type parameter
     * @return instance of given type
     * @throws TorvitecContextException if no definition for given type exist
     */
    public <T> T getInstance(Class<T> type) throws TorvitecContextException {
        return contextManager.getInstance(type);
    }

    /**
     * Gets registered model service instance
     *
     * @return model service instance
     */
    public ModelService getModelService() {
        // Assumes "modelService" is registered as a ModelService. Any other type throws
        // ClassCastException.
        return (ModelService) getInstance("modelService");
    }

}
