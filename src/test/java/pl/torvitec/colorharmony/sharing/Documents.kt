/*
 * A content provider registered under the external-storage documents authority. It serves every
 * document URI from a file of the same name in the app's cache directory. `install` registers it
 * with Robolectric, `uri` builds a document URI for a name, and `openFile` maps the URI back to
 * its file. For example, `uri("Tacos.aco")` encodes "primary:Documents/Tacos.aco" as one path
 * segment; `openFile` decodes that segment and keeps the text after the last '/', which opens
 * cacheDir/Tacos.aco. Query, insert, update and delete return null or 0.
 */
package pl.torvitec.colorharmony.sharing

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.Robolectric

/** Stands in for the system's documents provider: the picker's and file managers' content URIs, kept as files. */
class Documents : ContentProvider() {
    companion object {
        private const val AUTHORITY = "com.android.externalstorage.documents"
        /**
         * Must run before the content resolver is used with these URIs; `ShareTest` calls it
         * before each test.
         */
        fun install() = Robolectric.setupContentProvider(Documents::class.java, AUTHORITY)
        /**
         * `Uri.encode` escapes ':' and '/', so the whole document id stays a single path segment
         * after "document".
         */
        fun uri(name: String): Uri = Uri.parse("content://$AUTHORITY/document/" + Uri.encode("primary:Documents/$name"))
    }

    /**
     * `parseMode("w")` includes create and truncate, so writing to a URI makes its file. Reading a
     * name never written fails to open.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!.substringAfterLast('/')), ParcelFileDescriptor.parseMode(mode))

    /**
     * Reports a successful start; there is nothing to load.
     */
    override fun onCreate() = true
    /**
     * Every document has the same generic binary type, whatever its name.
     */
    override fun getType(uri: Uri) = "application/octet-stream"
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}
