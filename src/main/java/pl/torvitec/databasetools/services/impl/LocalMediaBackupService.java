/*
 * Copies the media files referenced by model rows into a flat backup directory, and copies such a
 * directory back into the default media directory. The backup pass walks every model type known to
 * the type resolver, selects only its media columns, resolves each stored value to a file through
 * the media service and copies it; LocalBackupService passes a subfolder of its temp directory and
 * zips the returned files. The resolver, connection, media helper and media service are injected
 * through setters.
 */
package pl.torvitec.databasetools.services.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pl.torvitec.core.Torvitec;
import pl.torvitec.database.misc.SQLiteConnection;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.resolvers.impl.SQLiteModelTypeResolver;
import pl.torvitec.database.schema.type.SQLiteTable;
import pl.torvitec.media.services.MediaService;
import pl.torvitec.media.utils.LocalMediaHelper;

public class LocalMediaBackupService
{
    private SQLiteModelTypeResolver modelTypeResolver;
    private SQLiteConnection        databaseConnection;

    private LocalMediaHelper        localMediaHelper;
    private MediaService            mediaService;

    /**
     * Dependencies are set after creation; getInstance returns the object registered under
     * localMediaBackupService.
     */
    protected LocalMediaBackupService()
    {

    }

    public static LocalMediaBackupService getInstance()
    {
        return (LocalMediaBackupService) Torvitec.getDefault().getContextManager()
                .getInstance("localMediaBackupService");
    }

    /**
     * The argument is the target directory, not an archive; it is wiped first so copies from an
     * earlier run are not returned again.
     */
    public List<File> backup(File backupFile) throws IOException
    {
        if (backupFile.exists()) {
            FileUtils.deleteDirectory(backupFile);
        }
        List<File> backupFiles = new LinkedList<File>();

        // Each type contributes only its media attributes: the names select the query columns and
        // the attribute objects drive the per-row loop.
        for (Class<? extends Model> modelClass : modelTypeResolver.getTypeDependenciesManager().getAllObjects()) {
            SQLiteTable type = modelTypeResolver.getType(modelClass);
            List<ModelAttribute> mediaAttributes = new ArrayList<ModelAttribute>();
            List<String> mediaAttributeNames = new ArrayList<String>();
            for (ModelAttribute attribute : type.getAttributes()) {
                if (attribute.isMedia()) {
                    mediaAttributes.add(attribute);
                    mediaAttributeNames.add(attribute.getName());
                }
            }

            Cursor cursor = null;
            SQLiteDatabase database = databaseConnection.getReadableDatabase();
            try {
                // Any exception from the query skips this type and moves on to the next one
                // instead of aborting the backup.
                cursor = database.query(type.getName(), mediaAttributeNames.toArray(new String[0]), null, null, null,
                        null, null);
            }
            catch (Exception e) {
                continue;
            }
            if (cursor != null) {
                // The directory is created only for tables that have rows, so when no table has
                // rows it may not exist and the result is empty.
                if (cursor.getCount() > 0) {
                    backupFile.mkdirs();
                }

                try {
                while (cursor.moveToNext()) {
                    for (ModelAttribute attribute : mediaAttributes) {
                        // getColumnIndex returns -1 for a column missing from the result, and null
                        // values are skipped, so only non-null references are resolved.
                        int columnIndex = cursor.getColumnIndex(attribute.getName());
                        if (columnIndex > -1) {
                            String value = cursor.getString(columnIndex);
                            if (value != null) {
                                File backupedFile = backupMedia(attribute.getExplicitType(), value, backupFile);
                                // backupMedia returns null for values that do not resolve to an
                                // existing file, so those rows add nothing to the list.
                                if (backupedFile != null) {
                                    backupFiles.add(backupedFile);
                                }
                            }
                        }
                    }
                }
                }
                finally {
                    cursor.close();
                }
            }
        }
        return backupFiles;
    }

    /**
     * Returns how many entries were copied; a null default media directory returns 0 without
     * touching anything.
     */
    public int restore(File backupFile, boolean cleanRestore) throws IOException
    {
        int counter = 0;
        File targetDir = localMediaHelper.getDefaultMediaDir();
        if (targetDir != null) {
            // With cleanRestore the existing media directory is deleted whole before copying;
            // otherwise backed-up files replace same-named ones and other files stay.
            if (targetDir.exists() && cleanRestore) {
                FileUtils.deleteDirectory(targetDir);
            }

            targetDir.mkdirs();

            if (backupFile.exists() && backupFile.isDirectory()) {
                File[] files = backupFile.listFiles();
                // Entries are copied by name only, matching the flat layout that backupMedia
                // produces.
                for (File file : files) {
                    copy(file, new File(targetDir, file.getName()));
                    counter++;
                }
            }
        }
        return counter;
    }

    protected File backupMedia(Class modelClass, String value, File backupFile)
            throws IOException
    {
        // A media the service does not know has no file, like a missing one.
        Uri sourceUri = mediaService.getMediaUri(value);
        File sourceFile = sourceUri != null ? new File(sourceUri.getPath()) : null;
        if (sourceFile != null && sourceFile.exists()) {
            // The copy keeps only the source file name, so the backup directory is flat and an
            // existing file of that name is replaced.
            File targetFile = new File(backupFile, sourceFile.getName());
            if (targetFile.exists()) {
                targetFile.delete();
            }
            else {
                targetFile.getParentFile().mkdirs();
            }
            targetFile.createNewFile();
            copy(sourceFile, targetFile);
            return targetFile;
        }
        else {
            return null;
        }
    }

    /**
     * Streams in 1024-byte chunks; read returns -1 at end of file, which ends the loop, and both
     * streams are closed in nested finally blocks, the output first.
     */
    private void copy(File source, File target) throws IOException
    {
        InputStream inputStream = new FileInputStream(source);
        try {
            OutputStream outputStream = new FileOutputStream(target);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
            }
            finally {
                outputStream.close();
            }
        }
        finally {
            inputStream.close();
        }

    }

    public void setModelTypeResolver(SQLiteModelTypeResolver modelTypeResolver)
    {
        this.modelTypeResolver = modelTypeResolver;
    }

    public void setDatabaseConnection(SQLiteConnection databaseConnection)
    {
        this.databaseConnection = databaseConnection;
    }

    public void setLocalMediaHelper(LocalMediaHelper localMediaHelper)
    {
        this.localMediaHelper = localMediaHelper;
    }

    public void setMediaService(MediaService mediaService)
    {
        this.mediaService = mediaService;
    }

}
