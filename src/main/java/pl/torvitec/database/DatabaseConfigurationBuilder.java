package pl.torvitec.database;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.IOException;

import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;
import pl.torvitec.database.schema.type.SQLiteTable;

/**
 * Configuration builder for database extension
 */
public class DatabaseConfigurationBuilder implements ConfigurationBuilder {

    /**
     * The single configuration every setter writes into. build() returns this same instance, so
     * setter calls made after build() still change the configuration that was built.
     */
    private TorvitecConfiguration configuration;

    /**
     * Creates new builder with empty configuration
     *
     * @return new configuration builder
     */
    public static DatabaseConfigurationBuilder database() {
        return new DatabaseConfigurationBuilder();
    }

    /**
     * Creates configuration builder with empty configuration
     */
    public DatabaseConfigurationBuilder() {
        this.configuration = new TorvitecConfiguration();
    }

    /**
     * Creates configuration builder with default configuration
     * that contains keys and values stored in specified raw resource
     *
     * @param context Android application context
     * @param rawResId resource identifier
     */
    public DatabaseConfigurationBuilder(Context context, @RawRes int rawResId) {
        this.configuration = new TorvitecConfiguration(context, rawResId);
    }

    /**
     * Creates configuration builder with default configuration
     * that contains keys and values stored in specified file
     *
     * @param context Android application context
     * @param filePath given file path
     */
    public DatabaseConfigurationBuilder(Context context, String filePath) throws IOException {
        this.configuration =  new TorvitecConfiguration(context, filePath);
    }

    @Override
    public DatabaseConfigurationBuilder use(Configuration configuration) {
        // Replaces the whole configuration. Values set earlier on the old instance are not carried
        // over, and later setter calls write into the given one.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    @Override
    public Configuration build() {
        // Returns the live instance held by the builder, not a copy.
        return configuration;
    }

    /**
     * Sets database file name
     *
     * @param databaseName database file name
     * @return this
     */
    public DatabaseConfigurationBuilder databaseName(String databaseName) {
        configuration.setString(DatabaseExtension.CONFIG_DATABASE_NAME, databaseName);
        return this;
    }

    /**
     * Sets database file version
     *
     * @param databaseVersion database file version
     * @return this
     */
    public DatabaseConfigurationBuilder databaseVersion(int databaseVersion) {
        configuration.setInt(DatabaseExtension.CONFIG_DATABASE_VERSION, databaseVersion);
        return this;
    }

    /**
     * Enable model scanning feature at extension load
     *
     * @param scanForModels scan on load
     * @return this
     */
    public DatabaseConfigurationBuilder scanForModels(boolean scanForModels) {
        configuration.setBoolean(DatabaseExtension.CONFIG_SCAN_FOR_MODELS, scanForModels);
        return this;
    }

    /**
     * Sets models package that will be used as base package path in model scanning process
     *
     * @param modelPackage models package
     * @return this
     */
    public DatabaseConfigurationBuilder modelsPackage(String modelPackage) {
        configuration.setString(DatabaseExtension.CONFIG_MODELS_PACKAGE, modelPackage);
        return this;
    }

    /**
     * Sets date format used for serialization and deserialization
     *
     * @param dateFormat date format
     * @return this
     */
    public DatabaseConfigurationBuilder dateFormat(String dateFormat) {
        configuration.setString(DatabaseExtension.CONFIG_DATE_FORMAT, dateFormat);
        return this;
    }

    /**
     * Sets default inheritance type
     *
     * @param inheritanceType inheritance type
     * @return this
     */
    public DatabaseConfigurationBuilder inheritanceType(SQLiteTable.InheritanceType inheritanceType) {
        // Stored as the enum constant's name string. A null argument throws NullPointerException
        // here.
        configuration.setString(DatabaseExtension.CONFIG_DATABASE_INHERITANCE_TYPE, inheritanceType.name());
        return this;
    }

    /**
     * Enables initialization of database tables
     *
     * @return this
     */
    public DatabaseConfigurationBuilder initializeTablesOnStart() {
        // This method can only set the flag to true. It has no parameter for turning it off.
        configuration.setBoolean(DatabaseExtension.CONFIG_TABLE_INIT, true);
        return this;
    }

    /**
     * Sets extension for external database files
     *
     * @param extension extension for external database files
     * @return this
     */
    public DatabaseConfigurationBuilder databaseFileExtension(String extension) {
        configuration.setString(DatabaseExtension.CONFIG_DATABASE_FILE_EXTENSION, extension);
        return this;
    }

    /**
     * Sets page size for paginated database queries
     *
     * @param pageSize page size
     * @return this
     */
    public DatabaseConfigurationBuilder pageSize(int pageSize) {
        configuration.setInt(DatabaseExtension.CONFIG_DATABASE_PAGE_SIZE, pageSize);
        return this;
    }

}
