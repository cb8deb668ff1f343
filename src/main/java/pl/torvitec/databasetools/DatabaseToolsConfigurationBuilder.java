/*
 * Fluent builder that fills a TorvitecConfiguration with the database-tools settings: blob
 * encoding, CSV separators and header pattern, the import database-name check, export of empty
 * tables, and the layout of backup and restore files. Each setter writes one key defined in
 * DatabaseToolsExtension and returns the same builder, so calls chain and a later call for the
 * same key overrides an earlier one. The configuration starts empty, is loaded from a raw resource
 * or a named file, or is swapped in through use. build hands back the very object the setters
 * wrote to.
 */
package pl.torvitec.databasetools;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.IOException;

import pl.torvitec.core.TorvitecConfiguration;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.configuration.builders.ConfigurationBuilder;

public class DatabaseToolsConfigurationBuilder implements ConfigurationBuilder {

    /**
     * Shared by every setter; use replaces it, so values set before calling use stay in the old
     * object and are not carried over.
     */
    private TorvitecConfiguration configuration;

    public static DatabaseToolsConfigurationBuilder databaseTools() {
        return new DatabaseToolsConfigurationBuilder();
    }

    public DatabaseToolsConfigurationBuilder() {
        configuration = new TorvitecConfiguration();
    }

    public DatabaseToolsConfigurationBuilder(Context context, @RawRes int configFileResource) {
        configuration = new TorvitecConfiguration(context, configFileResource);
    }

    /**
     * An IOException from reading the named file escapes the constructor, so no builder is
     * created.
     */
    public DatabaseToolsConfigurationBuilder(Context context, String configFile) throws IOException {
        configuration = new TorvitecConfiguration(context, configFile);
    }

    @Override
    public DatabaseToolsConfigurationBuilder use(Configuration configuration) {
        // The cast throws ClassCastException for any other Configuration implementation, so only
        // TorvitecConfiguration instances can be passed in.
        this.configuration = (TorvitecConfiguration) configuration;
        return this;
    }

    @Override
    public Configuration build() {
        // Returns the live object, so setters called after build still change what the caller
        // holds.
        return configuration;
    }

    /**
     * Base64 and byte formats share one boolean key: false selects Base64 text and true selects a
     * separated list of byte numbers, which is how both converters read it.
     */
    public DatabaseToolsConfigurationBuilder useBase64BlobFormat() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BYTE_BLOB_FORMAT, false);
        return this;
    }

    public DatabaseToolsConfigurationBuilder useByteBlobFormat() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BYTE_BLOB_FORMAT, true);
        return this;
    }

    public DatabaseToolsConfigurationBuilder csvSeparator(char separator) {
        // Stored as a one-character string because the configuration holds strings, not chars.
        configuration.setString(DatabaseToolsExtension.CONFIG_IMPORT_CSV_SEPARATOR, String.valueOf(separator));
        return this;
    }

    /**
     * This plain separator is what Value2StringConverter writes between exported bytes, while
     * import splits on the regexp key below, so the two must agree for exported blobs to import
     * again.
     */
    public DatabaseToolsConfigurationBuilder csvArraySeparator(String separator) {
        configuration.setString(DatabaseToolsExtension.CONFIG_IMPORT_CSV_ARRAY_SEPARATOR, separator);
        return this;
    }

    /**
     * Used with String.split, so regex metacharacters need escaping; for example, a separator of |
     * needs the regexp \\| because a bare | is an alternation and splits between every character.
     */
    public DatabaseToolsConfigurationBuilder csvArraySeparatorRegexp(String regexp) {
        configuration.setString(DatabaseToolsExtension.CONFIG_IMPORT_CSV_ARRAY_SEPARATOR_REGEXP, regexp);
        return this;
    }

    public DatabaseToolsConfigurationBuilder csvHeaderRegexp(String regexp) {
        configuration.setString(DatabaseToolsExtension.CONFIG_IMPORT_CSV_HEADER_REGEXP, regexp);
        return this;
    }

    /**
     * Each pair of opposite methods in this builder writes the same boolean key with opposite
     * values, so whichever runs last decides the setting.
     */
    public DatabaseToolsConfigurationBuilder ignoreImportDatabaseName() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_IMPORT_IGNORE_DATABASE_NAME, true);
        return this;
    }

    public DatabaseToolsConfigurationBuilder checkImportDatabaseName() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_IMPORT_IGNORE_DATABASE_NAME, false);
        return this;
    }

    public DatabaseToolsConfigurationBuilder exportEmptyTables() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_EXPORT_EMPTY_MODEL, true);
        return this;
    }

    public DatabaseToolsConfigurationBuilder skipEmptyTables() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_EXPORT_EMPTY_MODEL, false);
        return this;
    }

    public DatabaseToolsConfigurationBuilder backupDir(String dir) {
        configuration.setAdjustableString(DatabaseToolsExtension.CONFIG_BACKUP_DIR, dir);
        return this;
    }

    public DatabaseToolsConfigurationBuilder backupFileDateFormat(String format) {
        configuration.setString(DatabaseToolsExtension.CONFIG_BACKUP_FILE_DATE_FORMAT, format);
        return this;
    }

    public DatabaseToolsConfigurationBuilder backupFileName(String name) {
        configuration.setString(DatabaseToolsExtension.CONFIG_BACKUP_FILE_NAME, name);
        return this;
    }

    public DatabaseToolsConfigurationBuilder backupFileExtension(String extension) {
        configuration.setString(DatabaseToolsExtension.CONFIG_BACKUP_FILE_EXTENSION, extension);
        return this;
    }

    public DatabaseToolsConfigurationBuilder backupDataFileName(String name) {
        configuration.setString(DatabaseToolsExtension.CONFIG_BACKUP_DATA_FILE_NAME, name);
        return this;
    }

    public DatabaseToolsConfigurationBuilder backupMediaDirectoryName(String name) {
        configuration.setString(DatabaseToolsExtension.CONFIG_BACKUP_MEDIA_DIR_NAME, name);
        return this;
    }

    public DatabaseToolsConfigurationBuilder allowForMultiplyBackupFiles() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BACKUP_SINGLE_FILE, false);
        return this;
    }

    public DatabaseToolsConfigurationBuilder singleBackupFile() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BACKUP_SINGLE_FILE, true);
        return this;
    }

    public DatabaseToolsConfigurationBuilder includeMediaInBackup() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BACKUP_MEDIA, true);
        return this;
    }

    public DatabaseToolsConfigurationBuilder skipMediaInBackup() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BACKUP_MEDIA, false);
        return this;
    }

    public DatabaseToolsConfigurationBuilder cleanBeforeRestore() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BACKUP_CLEAN_RESTORE, true);
        return this;
    }

    public DatabaseToolsConfigurationBuilder keepDataOnRestore() {
        configuration.setBoolean(DatabaseToolsExtension.CONFIG_BACKUP_CLEAN_RESTORE, false);
        return this;
    }
}
