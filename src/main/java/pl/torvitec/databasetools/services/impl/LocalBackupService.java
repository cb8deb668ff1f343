/*
 * Creates and restores zip backups of the database and, optionally, its media files under a backup
 * folder on external storage. A backup run writes the XML export of the models into a data file
 * inside a directory named temp beside the target archive, lets LocalMediaBackupService copy media
 * into a subfolder of that same directory, zips the collected files into the target and deletes
 * the directory. Restore reverses this: it unzips into the temp directory, feeds the data file to
 * the import service and hands the media subfolder to the media service. Configuration keys choose
 * between one fixed archive name and timestamped names, and the collaborators and context arrive
 * through setters.
 */
package pl.torvitec.databasetools.services.impl;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.database.models.Model;
import pl.torvitec.databasetools.exceptions.ExportException;
import pl.torvitec.databasetools.exceptions.ImportException;
import pl.torvitec.databasetools.services.BackupService;
import pl.torvitec.databasetools.utils.ZipUtils;
import pl.torvitec.media.utils.LocalMediaHelper;

public class LocalBackupService implements BackupService
{
    private Configuration                              configuration;
    private XMLImportService                           importService;
    private XMLExportService                           exportService;
    private LocalMediaBackupService                    localMediaBackupService;
    private Context                                    context;

    /**
     * Only the configuration comes through the constructor; the export, import and media services
     * and the Android context are injected afterwards by the setters at the end of the class.
     */
    protected LocalBackupService(Configuration configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Looks up the instance registered as localBackupService in the Torvitec context manager; a
     * lookup failure is rethrown as the unchecked InvalidConfigurationException, with the original
     * exception as its cause.
     */
    public static LocalBackupService getInstance()
    {
        try {
            return (LocalBackupService) Torvitec.getDefault().getContextManager().getInstance("localBackupService");
        }
        catch (TorvitecContextException e) {
            throw new InvalidConfigurationException("Can not use backup in current configuration", e);
        }
    }

    @Override
    public File backup() throws IOException, ExportException, InvalidConfigurationException
    {
        // The backup.media key decides whether media files go into the archive, and it defaults to
        // true when absent.
        return backup(configuration.getBoolean("backup.media", true));
    }

    @Override
    public File backup(boolean includeMedia) throws IOException, ExportException, InvalidConfigurationException
    {
        // The external storage check is made only by the overloads that pick the default file
        // under external storage; the String and File overloads go straight to the given location.
        if (!LocalMediaHelper.isExternalStorageAvailable(context)) {
            throw new IOException("External storage not available");
        }
        // Depending on backup.single this is either the one fixed-name archive, reused on every
        // run, or a new name carrying the current timestamp.
        File backupFile = getDefaultBackupFile();
        return backup(backupFile, includeMedia);
    }

    @Override
    public File backup(boolean includeMedia, Set<Class<? extends Model>> exportModelTypes) throws IOException, ExportException,
                                                                                                 InvalidConfigurationException
    {
        if (!LocalMediaHelper.isExternalStorageAvailable(context)) {
            throw new IOException("External storage not available");
        }
        File backupFile = getDefaultBackupFile();
        return backup(backupFile, includeMedia, exportModelTypes);
    }

    @Override
    public File backup(String path, boolean includeMedia) throws IOException, ExportException, InvalidConfigurationException
    {
        // getBackupFile creates missing parent directories but not the file itself; that is left
        // to the full File overload.
        return backup(getBackupFile(path), includeMedia);
    }

    @Override
    public File backup(String path, boolean includeMedia, Set<Class<? extends Model>> exportModelTypes) throws IOException,
                                                                                                         ExportException,
                                                                                                         InvalidConfigurationException
    {
        return backup(getBackupFile(path), includeMedia, exportModelTypes);
    }

    @Override
    public File backup(File backupFile, boolean includeMedia) throws IOException, ExportException, InvalidConfigurationException
    {
        // A null type set makes the full overload call the export without a type set, so every
        // model type is written.
        return backup(backupFile, includeMedia, null);
    }

    @Override
    public File backup(File backupFile, boolean includeMedia, Set<Class<? extends Model>> exportModelTypes) throws IOException,
                                                                                                          ExportException,
                                                                                                          InvalidConfigurationException
    {
        // A null target skips all the work, and the method then returns null.
        if (backupFile != null) {
            if (!backupFile.exists()) {
                // Creates the parent directories and an empty archive file before the export runs.
                backupFile.getParentFile().mkdirs();
                backupFile.createNewFile();
            }
            // The delete removes the directory getBackupTempDir just found or made;
            // getDatabaseBackupFile below goes through getBackupTempDir again, which recreates it
            // empty, so the data file can then be created inside it.
            File backupTempDir = getBackupTempDir(backupFile);
            if (backupTempDir.exists()) {
                FileUtils.deleteDirectory(backupTempDir);
            }

            File dataBackupFile = getDatabaseBackupFile(backupFile);
            if (!dataBackupFile.exists()) {
                // This creates the archive's parent, not the temp directory; the temp directory
                // already exists again because getDatabaseBackupFile called getBackupTempDir.
                backupFile.getParentFile().mkdirs();
                dataBackupFile.createNewFile();
            }

            // Opened without append, so an existing data file is truncated; the finally block
            // closes the stream even when the export throws, because the export itself leaves the
            // stream open.
            FileOutputStream outputStream = new FileOutputStream(dataBackupFile, false);

            try {
                if (exportModelTypes != null) {
                    exportService.export(outputStream, exportModelTypes);
                }
                else {
                    exportService.export(outputStream);
                }
            }
            finally {
                outputStream.close();
            }

            // The data file always comes first in the list; media copies, when included, follow
            // it.
            List<File> filesToZip = new LinkedList<File>();
            filesToZip.add(dataBackupFile);

            if (includeMedia) {
                // Media are copied into a subfolder of the same temp directory, named by
                // backup.media.dir.name, and the returned copies are added to the list to zip.
                File mediaPath = getMediaFolderPath(backupFile);
                List<File> mediaFiles = localMediaBackupService.backup(mediaPath);
                filesToZip.addAll(mediaFiles);
            }

            // ZipUtils receives the archive, the temp directory and the collected files; the temp
            // directory is deleted once the zip call returns.
            ZipUtils.zip(backupFile, backupTempDir, filesToZip.toArray(new File[filesToZip.size()]));
            FileUtils.deleteDirectory(backupTempDir);

        }
        return backupFile;
    }

    @Override
    public boolean restore() throws IOException, ImportException, InvalidConfigurationException
    {
        // Both flags default to true, giving a clean restore that also restores media.
        return restore(configuration.getBoolean("backup.clean.restore", true), configuration.getBoolean("backup.media", true));
    }

    @Override
    public boolean restore(boolean cleanRestore, boolean mediaBackup) throws IOException, ImportException,
                                                                     InvalidConfigurationException
    {
        if (!LocalMediaHelper.isExternalStorageAvailable(context)) {
            throw new IOException("External storage not available");
        }
        File backupFile = null;
        // In single mode the fixed-name archive is restored; otherwise the newest matching archive
        // by modification time, which is null when none exist and makes the restore return false.
        if(configuration.getBoolean("backup.single")){
            backupFile = getBackupSingleFile();
        }else{
            backupFile = getLastCreatedFile();
        }
        return restore(backupFile, cleanRestore, mediaBackup);
    }

    @Override
    public boolean restore(String path, boolean cleanRestore, boolean mediaBackup) throws IOException, ImportException,
                                                                                  InvalidConfigurationException
    {
        return restore(getBackupFile(path), cleanRestore, mediaBackup);
    }

    @Override
    public boolean restore(File backupFile, boolean cleanRestore, boolean mediaBackup) throws IOException, ImportException,
                                                                                      InvalidConfigurationException
    {

        // A null or missing archive returns false before anything is unzipped; every other path
        // returns true, even when the archive held no data file.
        if (backupFile != null && backupFile.exists()) {
            File backupTempDir = getBackupTempDir(backupFile);

            // The archive is extracted into the temp directory beside it, where
            // getDatabaseBackupFile and getMediaFolderPath then look for the data file and the
            // media folder.
            ZipUtils.unzip(backupTempDir, backupFile);

            File dataBackupFile = getDatabaseBackupFile(backupFile);
            if (dataBackupFile.exists()) {
                FileInputStream inputStream = new FileInputStream(dataBackupFile);
                try {
                    // cleanRestore is passed through to the importer, and the stream is closed in
                    // finally whatever the import does.
                    importService.insert(inputStream, cleanRestore);
                }
                finally {
                    inputStream.close();
                }
            }

            if (mediaBackup) {
                File mediaPath = getMediaFolderPath(backupFile);
                // The same cleanRestore flag decides whether the media service deletes the default
                // media directory before copying.
                localMediaBackupService.restore(mediaPath, cleanRestore);
            }
            FileUtils.deleteDirectory(backupTempDir);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public boolean backupExists()
    {
        // Single mode checks only the fixed-name file; otherwise any archive matching the name
        // pattern counts.
        if(configuration.getBoolean("backup.single")){
            return backupExists(getBackupSingleFile().getPath());
        }else{
            return getAllBackupFiles().length > 0;
        }
    }

    @Override
    public boolean backupExists(String path)
    {
        boolean exists = false;
        try {
            // getBackupFile may create missing parent directories as a side effect of this check;
            // an IOException from it is reported as no backup.
            exists = getBackupFile(path).exists();
        }
        catch (IOException e) {
            return false;
        }

        if (exists) {
            return true;
        }
        else {
            return false;
        }

    }

    @Override
    public File[] getAllBackupFiles()
    {
        String backupDir = getBackupFolder().getPath();
        // The base name falls back to database.name when backup.file.name is unset, matching the
        // names the two file builders below produce.
        String name = configuration.getString("backup.file.name", configuration.getString("database.name"));
        String pattern;
        // In timestamped mode a star goes between base name and extension: base name app and
        // extension .zip give app*.zip, which matches app plus any timestamp plus .zip; single
        // mode matches the exact name only.
        if(configuration.getBoolean("backup.single")){
            pattern = name + configuration.getString("backup.file.extension");
        }else{
            pattern = name + "*" + configuration.getString("backup.file.extension");
        }
        IOFileFilter fileFilter = new WildcardFileFilter(pattern);

        File dir = new File(backupDir);
        // listFiles returns null when the folder is missing or is not a directory, and that case
        // becomes an empty array below.
        File[] files = dir.listFiles((FileFilter) fileFilter);
        if (files != null) {
            // newest first
            Arrays.sort(files, new Comparator<File>()
            {
                @Override
                public int compare(File f1, File f2)
                {
                    // The arguments are swapped to sort descending: a file modified at 200 sorts
                    // before one modified at 100, so index 0 is the newest.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            return files;
        }
        else {
            return new File[0];
        }
    }

    @Override
    public boolean removeBackup()
    {
        // In timestamped mode the default file is a name built from the current time, not the
        // newest existing archive, so this deletes something only if an archive with exactly that
        // name exists.
        File file = getDefaultBackupFile();
        return removeBackup(file);
    }

    @Override
    public boolean removeBackup(String path)
    {
        // Unlike getBackupFile, this path form creates no parent directories.
        return removeBackup(new File(path));
    }

    @Override
    public boolean removeBackup(File backupFile)
    {
        // Returns false for null or missing files, otherwise whatever File.delete reports.
        if (backupFile != null && backupFile.exists()) {
            return backupFile.delete();
        }
        else {
            return false;
        }
    }

    @Override
    public File getBackupFolder()
    {
        // backup.dir is resolved relative to the external storage root.
        return new File(Environment.getExternalStorageDirectory(), configuration.getString("backup.dir"));
    }

    /**
     * Relies on getAllBackupFiles sorting newest first; returns null when no archive matches.
     */
    protected File getLastCreatedFile()
    {
        File[] files = getAllBackupFiles();
        if (files.length > 0) {
            return files[0];
        }
        else {
            return null;
        }
    }

    protected File getBackupFile(String path) throws IOException
    {
        File backupFile = new File(path);

        // Only the parent directories are created; the file itself is left for the caller to
        // create or check.
        if (!backupFile.exists()) {
            backupFile.getParentFile().mkdirs();
        }

        return backupFile;
    }

    protected File getMediaFolderPath(File backupFile)
    {
        return new File(getBackupTempDir(backupFile), configuration.getString("backup.media.dir.name"));
    }

    protected File getDatabaseBackupFile(File backupFile)
    {
        return new File(getBackupTempDir(backupFile), configuration.getString("backup.data.file.name"));
    }

    /**
     * All archives in one folder share a single temp directory named temp beside them; it is
     * created here on each call when missing, which is why code that deletes it must call this
     * again to get it back.
     */
    protected File getBackupTempDir(File backupFile)
    {
        File parentDir = backupFile.getParentFile();
        File tempDir = new File(parentDir, "temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }

    protected File getDefaultBackupFile()
    {
        // The same backup.single switch is read by restore and backupExists, so all three agree on
        // which file is the default.
        if(configuration.getBoolean("backup.single")){
            return getBackupSingleFile();
        }else{
            return getBackupWithTimestampFile();
        }
    }

    protected File getBackupSingleFile()
    {
        File backupDir = getBackupFolder();

        // Falls back to database.name when backup.file.name is unset, and appends the extension
        // directly with no separator.
        String localBackupBaseFileName = configuration.getString("backup.file.name", configuration.getString("database.name"));
        String localBackupFileName = localBackupBaseFileName + configuration.getString("backup.file.extension");
        return new File(backupDir, localBackupFileName);
    }
    protected File getBackupWithTimestampFile()
    {
        File backupDir = getBackupFolder();

        String dateFormat = configuration.getString("backup.file.date.format");
        String localBackupBaseFileName = configuration.getString("backup.file.name", configuration.getString("database.name"));
        // The timestamp uses the configured SimpleDateFormat pattern with an English locale, so
        // month or day names do not follow the device language; an invalid pattern makes the
        // constructor throw IllegalArgumentException.
        String timestamp = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String localBackupFileName = localBackupBaseFileName + timestamp + configuration.getString("backup.file.extension");
        return new File(backupDir, localBackupFileName);
    }

    public void setImportService(XMLImportService importService)
    {
        this.importService = importService;
    }

    public void setExportService(XMLExportService exportService)
    {
        this.exportService = exportService;
    }

    public void setLocalMediaBackupService(LocalMediaBackupService localMediaBackupService)
    {
        this.localMediaBackupService = localMediaBackupService;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

}
