/*
 * Packs the app's database copy into a zip archive, optionally with the indexed bitmap media and
 * the media index JSON, and unpacks such an archive to restore them. Both directions stage files
 * in a "temp" folder beside the archive. Backup writes realm.backup, media/ and
 * mediaIndexStore.json there, zips them, then deletes the folder. Restore unzips into that folder,
 * hands the database file to the import service, copies the media back and deletes the folder. The
 * media index store supplies the list of bitmap files and is initialized again after its JSON is
 * restored.
 */
package pl.torvitec.colorharmony.backup.service

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import pl.torvitec.colorharmony.backup.utils.ZipUtils
import pl.torvitec.media.internal.index.MediaIndex
import pl.torvitec.media.internal.services.MediaIndexStore

class BackupService(
        val context: Context,
        val exportService: ExportService,
        val importService: ImportService,
        val mediaIndexStore: MediaIndexStore) {

    /**
     * The no-argument variants target backup.zip in the app's external Documents folder, with
     * media included.
     */
    @Throws(IOException::class)
    fun backup(): File? {
        return backup(File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.zip"), true)
    }

    @Throws(IOException::class)
    fun backup(backupFile: File?, media: Boolean): File? {
        // A null file skips all work and null is returned.
        backupFile?.let {
            if (!it.exists()) {
                it.parentFile.mkdirs()
                it.createNewFile()
            }

            // clean temp dir
            val tempDir = getBackupTempDir(backupFile)
            // Deleting the whole folder drops files staged by any earlier run;
            // getDatabaseBackupFile creates the folder again right after.
            if (tempDir.exists()) {
                FileUtils.deleteDirectory(tempDir)
            }

            // backup realm db
            val realmBackupFile = getDatabaseBackupFile(backupFile); // this file will be included in archive

            if (!realmBackupFile.exists()) {
                backupFile.parentFile.mkdirs()
            }
            val os = FileOutputStream(realmBackupFile, false)
            os.use {
                exportService.export(realmBackupFile)
            }

            val filesToBackup = mutableListOf<File>()
            // The list order is the zip input: the database first, then the media files, then the
            // index JSON when media is on.
            filesToBackup.add(realmBackupFile)

            // backup media
            if (media)
                backupMedia(backupFile, filesToBackup)

            // zipping
            val filesToZip = filesToBackup.toTypedArray()
            ZipUtils.zip(backupFile, tempDir, *filesToZip)

            // clean temp dir
            FileUtils.deleteDirectory(tempDir)
        }

        return backupFile
    }

    /**
     * Any IOException while resolving the default path counts as no backup.
     */
    fun backupExists(): Boolean {
        return try {
            getBackupFile(getBackupFilePath()).exists()
        } catch (e: IOException) {
            false
        }
    }

    @Throws(IOException::class)
    fun getBackupTime(): Date {
        // If the file is missing, lastModified() gives 0, so the result is the epoch rather than
        // an error.
        return Date(getBackupFile(getBackupFilePath()).lastModified())
    }

    protected fun getBackupFilePath(): String {
        return File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.zip").path
    }

    @Throws(IOException::class)
    protected fun getBackupFile(filePath: String): File {
        val file = File(filePath)
        // Only parent folders are created here; the file itself is not.
        if (file.exists().not()) file.parentFile.mkdirs()
        return file
    }

    @Throws(IOException::class)
    fun restore() {
        restore(File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.zip"), true, true)
    }

    /**
     * Returns true once an existing archive has been processed, and false for a null or missing
     * file. The database is imported only if realm.backup came out of the archive. Media is
     * restored only when requested and when the archive holds mediaIndexStore.json, which backup
     * writes only with media on.
     */
    @Throws(IOException::class)
    fun restore(backupFile: File?, cleanBeforeRestore: Boolean, restoreMedia: Boolean): Boolean {
        backupFile?.let {
            if (it.exists()) {
                // unzip into temp folder
                val tempDir = getBackupTempDir(backupFile)
                ZipUtils.unzip(tempDir, backupFile)

                val databaseBackupFile = getDatabaseBackupFile(backupFile)

                if (databaseBackupFile.exists()) {
                    importService.import(databaseBackupFile)
                }

                // restore media
                if (restoreMedia && File(tempDir, "mediaIndexStore.json").exists())
                    restoreMedia(backupFile)

                // clean temp dir
                FileUtils.deleteDirectory(tempDir)

                return true
            }
        }

        return false
    }

    /**
     * This is the "temp" folder next to the archive, created if missing, so every archive in the
     * same folder stages files there.
     */
    private fun getBackupTempDir(backupFile: File): File {
        val backupDir = backupFile.parentFile
        val tempDir = File(backupDir, "temp")

        if (tempDir.exists().not()) {
            tempDir.mkdirs()
        }

        return tempDir
    }

    private fun getDatabaseBackupFile(backupFile: File): File {
        val tempDir = getBackupTempDir(backupFile)

        return File(tempDir, "realm.backup");
    }

    /**
     * Stages every Bitmap-type index from the media store under temp/media, mirroring each index's
     * URI path. It then appends the staged files and a copy of the app's mediaIndexStore.json to
     * backupFiles. The passes run in order: delete old copies, create empty files with their
     * folders, then stream content from the original path.
     */
    private fun backupMedia(backupFile: File, backupFiles: MutableList<File>) {
        // define backup dir
        val tempDir = getBackupTempDir(backupFile)
        val mediaTempDir = File(tempDir, "media")
        mediaTempDir.mkdirs()

        // helper functions
        val getFileBackupFile = { mediaIndex: MediaIndex ->
            val mediaIndexUriPath = mediaIndex.uri.path!!
            File(mediaTempDir, mediaIndexUriPath)
        }

        // get files to backup
        val filesToBackup = mediaIndexStore.getAllIndexesOfType(Bitmap::class.java)

        // clean old files
        for (fileToBackup in filesToBackup) {
            // The whole path is kept: "/x/img/a.png" resolves to temp/media/x/img/a.png, so media
            // sharing a file name in different folders stay apart.
            val fileBackupFile = getFileBackupFile(fileToBackup)
            if (fileBackupFile.exists()) {
                fileBackupFile.delete()
            }
        }

        // create new files
        for (fileToBackup in filesToBackup) {
            val fileBackupFile = getFileBackupFile(fileToBackup)
            fileBackupFile.parentFile.mkdirs()
            fileBackupFile.createNewFile()
        }

        // copy file content
        filesToBackup.forEach {
            FileInputStream(it.uri.path).use { from ->
                FileOutputStream(getFileBackupFile(it)).use { to ->
                    IOUtils.copy(from, to)
                }
            }
        }

        // add to existing files for zip (backupFiles are passed by ref)
        filesToBackup
                .map(getFileBackupFile)
                .forEach(backupFiles::add)

        // backup media index db
        val mediaIndexStoreBackupFile = File(tempDir, "mediaIndexStore.json")
        val mediaIndexStoreFile = File(context.filesDir, "mediaIndexStore.json")
        // copyTo without overwrite throws if the target exists, which the temp-folder cleanup at
        // the start of backup prevents.
        mediaIndexStoreFile.copyTo(mediaIndexStoreBackupFile)
        // add to existing files for zip (backupFiles are passed by ref)
        backupFiles.add(mediaIndexStoreBackupFile)
    }

    /**
     * Overwrites the app's index JSON, initializes the store again, then copies staged media onto
     * each indexed path. Two passes cover both archive layouts. For index /x/img/a.png, the first
     * pass copies temp/media/a.png by file name and the second copies temp/media/x/img/a.png by
     * whole path. If both exist, the second copy wins.
     */
    private fun restoreMedia(backupFile: File) {
        val tempDir = getBackupTempDir(backupFile)

        // restore media index db and have the store read it again
        File(tempDir, "mediaIndexStore.json").copyTo(File(context.filesDir, "mediaIndexStore.json"), true)
        mediaIndexStore.initialize()

        // copy each backed up file back to the path that its index names (backup keeps the whole
        // path; archives made before kept only the file name)
        val indexedFiles = mediaIndexStore.getAllIndexesOfType(Bitmap::class.java).map { File(it.uri.path!!) }
        // listFiles() returns null if the media folder is missing, which skips this pass. A file
        // name shared by several indexes is copied to each of them.
        File(tempDir, "media").listFiles()?.forEach { file ->
            indexedFiles.filter { it.name == file.name }.forEach { file.copyTo(it, true) }
        }
        // takeIf(File::isFile) skips indexes with no staged copy at their whole path.
        indexedFiles.forEach { File(File(tempDir, "media"), it.path).takeIf(File::isFile)?.copyTo(it, true) }
    }
}
