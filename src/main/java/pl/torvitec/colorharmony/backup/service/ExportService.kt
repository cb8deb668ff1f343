/*
 * Writes a copy of the wrapped Realm to the given file, force-deleting any file already at that
 * path first.
 */
package pl.torvitec.colorharmony.backup.service

import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils
import pl.torvitec.colorharmony.data.RealmWrapper

class ExportService(val realm: RealmWrapper) {

    @Throws(IOException::class)
    fun export(file: File) {
        if (file.exists()) {
            FileUtils.forceDelete(file)
        }

        realm.get().writeCopyTo(file)
    }



}
