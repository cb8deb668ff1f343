/*
 * Registers the database tools extension with the Torvitec core. It declares DatabaseExtension as
 * its only dependency. On load it loads default settings from a bundled raw resource into the
 * shared configuration and registers its context dependencies. It also defines the configuration
 * keys that the builder writes and the converters read, and exposes a lazily created shared
 * instance.
 */
package pl.torvitec.databasetools;

import java.util.HashSet;
import java.util.Set;

import pl.torvitec.R;
import pl.torvitec.core.ExtensionLoader;
import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.managers.ContextManager;
import pl.torvitec.database.DatabaseExtension;

public class DatabaseToolsExtension implements ExtensionLoader {

    public static final String EXT_CODE = "torvitec_database_tools";
    private static final String EXT_NAME = "Torvitec Database Tools";
    private static final String EXT_VERSION = "1.1.190726-SNAPSHOT";
    /**
     * Boolean key: true means blobs are written and read as separated byte numbers, and false, the
     * default both converters fall back to, means Base64.
     */
    public static final String CONFIG_BYTE_BLOB_FORMAT = "database.byte.blob.format";
    public static final String CONFIG_IMPORT_CSV_SEPARATOR = "import.csv.separator";
    public static final String CONFIG_IMPORT_CSV_ARRAY_SEPARATOR = "import.csv.array." +
            "separator";
    public static final String CONFIG_IMPORT_CSV_ARRAY_SEPARATOR_REGEXP = "import.csv.array" +
            ".separator.regexp";
    /**
     * Key for a header pattern used during CSV import; the builder sets it as a regular
     * expression.
     */
    public static final String CONFIG_IMPORT_CSV_HEADER_REGEXP = "import.csv.header.regexp";
    public static final String CONFIG_IMPORT_IGNORE_DATABASE_NAME = "import.ignore.database.name";
    public static final String CONFIG_EXPORT_EMPTY_MODEL = "export.empty.model.table";
    public static final String CONFIG_BACKUP_DIR = "backup.dir";
    public static final String CONFIG_BACKUP_ALLOW_CHANGE_PATH = "backup.path.allow_change";
    public static final String CONFIG_BACKUP_FILE_DATE_FORMAT = "backup.file.date.format";
    public static final String CONFIG_BACKUP_FILE_NAME = "backup.file.name";
    public static final String CONFIG_BACKUP_FILE_EXTENSION = "backup.file.extension";
    public static final String CONFIG_BACKUP_DATA_FILE_NAME = "backup.data.file.name";
    public static final String CONFIG_BACKUP_SINGLE_FILE = "backup.single";
    public static final String CONFIG_BACKUP_MEDIA_DIR_NAME = "backup.media.dir.name";
    public static final String CONFIG_BACKUP_MEDIA = "backup.media";
    public static final String CONFIG_BACKUP_CLEAN_RESTORE = "backup.clean.restore";
    private static DatabaseToolsExtension instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * protected constructor still lets subclasses create other instances.
     */
    public static DatabaseToolsExtension getInstance() {
        if (instance == null) {
            instance = new DatabaseToolsExtension();
        }

        return instance;
    }

    protected DatabaseToolsExtension() {
    }

    @Override
    public Set<Class<? extends ExtensionLoader>> getRequiredExtensions(Torvitec torvitecContext, ContextManager contextManager) {
        // A new set is built on each call, so a caller may change it without affecting later
        // calls.
        Set<Class<? extends ExtensionLoader>> dependencies = new HashSet<>();

        dependencies.add(DatabaseExtension.class);

        return dependencies;
    }

    @Override
    public boolean loadExtension(Torvitec torvitecContext, ContextManager contextManager) {
        // Loads the bundled default settings into the shared configuration through loadIfNotExist,
        // before the context dependencies are registered.
        torvitecContext.getConfiguration().loadIfNotExist(torvitecContext.getContext(), R.raw
                .torvitec_database_tools);

        contextManager.useDependencies(R.raw.torvitec_databasetools_context);

        // Returns true whenever both calls finish; any failure surfaces only as an exception
        // thrown from them.
        return true;
    }

    @Override
    public void destroyExtension(Torvitec torvitecContext, ContextManager contextManager) {
    }

    @Override
    public String getCode() {
        return EXT_CODE;
    }

    @Override
    public String getName(Configuration configuration) {
        // The configuration argument is ignored here and in getVersion; both return constants.
        return EXT_NAME;
    }

    @Override
    public String getVersion(Configuration configuration) {
        return EXT_VERSION;
    }
}
