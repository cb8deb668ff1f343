/*
 * Opens the older SQLite colour database at version 4 and upgrades older files to it. onCreate
 * does nothing. onUpgrade, from any version below 4, fills typeCode from the numeric type and
 * creates the media table. It then moves the image files of type 1 colours into media storage and
 * links each one through a media row and previewImage. getVersion4MediaLocation chooses where a
 * media file lives, based on a preference and on which copy exists. moveFile copies and then
 * deletes. SQL and IO failures are logged and rethrown.
 */
package pl.torvitec.colorharmony.migration

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.preference.PreferenceManager
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

internal class SqliteDatabaseOpenHelper(val context: Context) : SQLiteOpenHelperWithNoLocale(context, "colors.db", null, 4) {
    /**
     * Left empty, so a newly created database gets no tables from this helper.
     */
    override fun onCreate(db: SQLiteDatabase?) {
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // A single pass covers every version from 1 to 3.
        if(oldVersion < 4) {
            try {
                val contentValues = ContentValues()
                // The same ContentValues is reused, and the second put replaces typeCode. Type 0
                // rows become CameraPickColor and type 1 rows become ImageDominantColor; rows of
                // any other type keep their typeCode.
                contentValues.put("typeCode", "CameraPickColor")
                db?.update("colors", contentValues, "TYPE = 0", null)
                contentValues.put("typeCode", "ImageDominantColor")
                db?.update("colors", contentValues, "TYPE = 1", null)

                // IF NOT EXISTS keeps this statement from failing when the media table is already
                // there.
                db?.execSQL(
                    "CREATE TABLE IF NOT EXISTS media (" +
                            "id INTEGER NOT NULL PRIMARY KEY, " +
                            "version INTEGER NOT NULL, " +
                            "mediaType TEXT, " +
                            "typeCode TEXT, " +
                            "data TEXT, " +
                            "code TEXT" +
                            ");"
                )

                // For each type 1 row with a file at images/image_<id>.png, the file is moved into
                // media storage. A media row is added with the colour's id, and previewImage is
                // set to that id. Rows without either file are left unchanged.
                val cursor = db?.rawQuery("SELECT id FROM colors WHERE type = 1", null)
                cursor?.use { while(it.moveToNext()) {
                    val id = it.getLong(0)
                    val fileName = "image_$id.png"
                    val fileSource = "${context.filesDir}${File.separator}images${File.separator}$fileName"
                    val file = File(fileSource)
                    // The same string serves as the media file name, data and code. For example,
                    // id 7 moves images/image_7.png to media/media_data_7.png, and the media row
                    // gets data and code media_data_7.
                    val dataValue = "media_data_$id"
                    val fileLocation = getVersion4MediaLocation(dataValue, ".png")
                    // A file that an earlier, rolled back run already moved is linked again.
                    if(file.exists() || File(fileLocation).exists()) {
                        if(file.exists()) moveFile(file, File(fileLocation))

                        val contentValue = ContentValues()
                        contentValue.put("id", id)
                        contentValue.put("version", 1)
                        contentValue.put("mediaType", "image/png")
                        contentValue.put("typeCode", "Bitmap")
                        contentValue.put("data", dataValue)
                        contentValue.put("code", dataValue)
                        // insertOrThrow raises SQLException if a media row with this id already
                        // exists, and that sends the upgrade to the catch below.
                        db?.insertOrThrow("media", null, contentValue)

                        val values = ContentValues()
                        values.put("previewImage", id)
                        // previewImage gets the media row's id, which is the same as the colour's
                        // own id.
                        db?.update("colors", values, "id=$id", null)
                    }
                } }
            } catch (e: SQLException) {
                Log.e("DatabaseUpgradeHandler", "Can not upgrade database")
                // Rethrown so that SQLite rolls the upgrade back and keeps the old version.
                throw e
            } catch(e: IOException) {
                Log.e("DatabaseUpgradeHandler", "Can not upgrade database")
                throw e
            }
        }
    }

    /**
     * Returns the external path only when the preference is on and either the external file exists
     * or the internal one does not. In every other case it returns the internal path. For example,
     * with the preference on and only an internal copy present, the internal path is returned, so
     * an existing file stays reachable. The extension is appended straight after the id.
     */
    fun getVersion4MediaLocation(mediaId: String, extension: String = ""): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val userSelect = preferences.getBoolean("media.external.storage", false)
        var file: File
        var fileExternal = File(context.getExternalFilesDir(null), "media/$mediaId$extension")
        var fileInternal = File(context.filesDir, "media/$mediaId$extension")
        file = if (userSelect && (fileExternal.exists() || !fileInternal.exists())) {
            fileExternal
        } else {
            fileInternal
        }
        return file.absolutePath
    }

    @Throws(IOException::class)
    private fun moveFile(source: File, target: File) {
        // Parent directories are made first, because the output stream cannot create missing
        // directories.
        if (!target.exists()) {
            target.parentFile?.mkdirs()
            target.createNewFile()
        }

        var outChannel: FileChannel? = null
        var inChannel: FileChannel? = null

        try {
            outChannel = FileOutputStream(target).channel
            inChannel = FileInputStream(source).channel

            // The whole source is copied in one transferTo call. The source is deleted only after
            // the copy returns, so a failed copy leaves the original file in place.
            inChannel!!.transferTo(0L, inChannel.size(), outChannel)
            inChannel.close()

            source.delete()
        } finally {
            // The finally block closes both channels on the failure path too.
            if (inChannel != null) {
                inChannel.close()
            }
            if (outChannel != null) {
                outChannel.close()
            }
        }
    }
}
