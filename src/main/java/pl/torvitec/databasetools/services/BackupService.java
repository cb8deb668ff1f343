/*
 * Declares a backup facility for the model database: the backup overloads write a backup and
 * return its File, and the restore overloads read one back and report success as a boolean.
 * Overloads pick the target by explicit File, by name, or by an implementation default. The zipped
 * flag and, for restore, the clearTable flag are passed through. Other methods check whether a
 * backup exists, list backup files, give the backup folder and remove backups.
 */
package pl.torvitec.databasetools.services;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.database.models.Model;
import pl.torvitec.databasetools.exceptions.ExportException;
import pl.torvitec.databasetools.exceptions.ImportException;

public interface BackupService {

	boolean restore() throws IOException, ImportException, InvalidConfigurationException;

	boolean restore(File backupFile, boolean clearTable, boolean zipped) throws IOException, ImportException, InvalidConfigurationException;

	boolean restore(boolean clearTable, boolean zipped) throws IOException, ImportException, InvalidConfigurationException;

	boolean restore(String name, boolean clearTable, boolean zipped) throws IOException, ImportException, InvalidConfigurationException;

	File backup() throws IOException, ExportException, InvalidConfigurationException;

	File backup(File directory, boolean zipped) throws IOException, ExportException, InvalidConfigurationException;

	File backup(String name, boolean zipped) throws IOException, ExportException, InvalidConfigurationException;

	File backup(boolean zipped) throws IOException, ExportException, InvalidConfigurationException;

	/**
	 * The tablesToBackup set limits the backup to the tables of the given model classes; the
	 * overloads without it take no such set.
	 */
	File backup(File directory, boolean zipped, Set<Class<? extends Model>> tablesToBackup) throws IOException, ExportException, InvalidConfigurationException;

	File backup(String name, boolean zipped, Set<Class<? extends Model>> tablesToBackup) throws IOException, ExportException, InvalidConfigurationException;

	File backup(boolean zipped, Set<Class<? extends Model>> tablesToBackup) throws IOException, ExportException, InvalidConfigurationException;

	boolean backupExists();

	boolean backupExists(String name);

	File getBackupFolder();

	/**
	 * Removal reports its outcome as a boolean rather than throwing.
	 */
	boolean removeBackup();

	boolean removeBackup(File backup);

	boolean removeBackup(String backup);

	File[] getAllBackupFiles();
}
