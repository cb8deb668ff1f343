/*
 * Saves media through the inherited default service and marks it as shared storage. Only the uri
 * returned for detached media is changed here: on older Android versions a uri that has a file
 * path is swapped for a FileProvider content uri built from that path. On newer versions, or when
 * the uri has no path, the parent's uri is returned as is.
 */
package pl.torvitec.colorharmony.colors.services

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.media.enumerations.MediaStorageType
import pl.torvitec.media.internal.services.DefaultMediaService
import pl.torvitec.media.internal.services.MediaIndexStore
import pl.torvitec.media.strategies.MediaStrategy

class SharedMediaService(
    mediaStrategies: List<MediaStrategy>,
    mediaIndexStore: MediaIndexStore,
    val context: Context,
    configuration: Configuration
) :
    DefaultMediaService(mediaStrategies, mediaIndexStore, context, configuration) {

    override fun getMediaStorageType() = MediaStorageType.SHARED

    override fun <T : Any> saveDetachedMedia(content: T, name: String): Uri {
        // The parent does the actual write. Only its returned uri is adjusted below.
        val uri = super.saveDetachedMedia(content, name)
        uri.path?.let {
            // Before Android 10 the saved file is exposed through the FileProvider
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // configured for this authority.
                return FileProvider.getUriForFile(context, "pl.torvitec.colorharmony.fileprovider", File(it))
            }
        }

        return uri
    }
}
