/*
 * Replaces the app's Realm database with a backup file. It closes the wrapped Realm, deletes the
 * database of the default configuration, then copies the backup byte by byte into the files
 * directory under a fixed name.
 */
package pl.torvitec.colorharmony.backup.service

import android.content.Context
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import pl.torvitec.colorharmony.data.RealmWrapper

class ImportService(val context: Context, var realm: RealmWrapper) {

    fun import(file: File) {
        realm.close()
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        // A failed copy yields null, which becomes an IOException here; the old database is
        // already deleted by then.
        copyBundledRealmFile(file, "color-harmony-realm") ?: throw IOException("Can not copy the backup")
    }

    private fun copyBundledRealmFile(backupFile: File, outFileName: String): String? {
        try {
            val file = File(context.filesDir, outFileName)

            FileOutputStream(file).use { outputStream ->
                FileInputStream(backupFile).use { inputStream ->

                    val buf = ByteArray(1024)
                    var len: Int
                    // read returns -1 at end of stream, ending the loop; a 2500-byte file is
                    // written as 1024, 1024 and 452 bytes.
                    while (true) {
                        len = inputStream.read(buf)
                        if (len <= 0) {
                            break
                        }
                        outputStream.write(buf, 0, len)
                    }
                }
            }
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

}
