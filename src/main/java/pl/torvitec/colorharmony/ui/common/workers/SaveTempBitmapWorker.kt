/*
 * Writes a bitmap held in a shared in-memory map to a temporary file as background work. It reads
 * "image_id" from the input data and looks up the bitmap under that key. It then compresses the
 * bitmap into a new temp file and drops the map entry. The result is always success, and its
 * "file_path" holds the file's absolute path, or an empty string when nothing was found.
 */
package pl.torvitec.colorharmony.ui.common.workers

import android.content.Context
import android.graphics.Bitmap

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture

import java.io.File
import java.io.FileOutputStream

import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class SaveTempBitmapWorker(
    override val context: Context,
    params: WorkerParameters
) : ListenableWorker(context, params), AndroidContextAware {

    private val configuration: Configuration by Delegates.instances()
    private val saveBitmapMap: HashMap<String, Bitmap> by Delegates.instances()

    override fun startWork(): ListenableFuture<Result> {
        // Stays empty when the input has no "image_id" or the map holds no bitmap for it, and that
        // empty value is what the result reports.
        var path = ""
        inputData.getString("image_id")?.let { imageId ->
            saveBitmapMap[imageId]?.let {
                val tempFile = File.createTempFile("advanced_palette_image_$imageId", ".webp")
                val outputStream = FileOutputStream(tempFile)

                // Format and quality come from configuration, defaulting to WEBP and 100;
                // Bitmap.CompressFormat.valueOf throws for a stored name that matches no enum
                // constant.
                it.compress(
                    Bitmap.CompressFormat.valueOf(
                        configuration.getString(
                            "bitmapImageCompressFormat",
                            Bitmap.CompressFormat.WEBP.name
                        )
                    ),
                    configuration.getInteger("bitmapImageCompressQuality", 100),
                    outputStream
                )
                outputStream.flush()
                outputStream.close()

                path = tempFile.absolutePath

                // The entry is removed only after the file is written, so a second run with the
                // same id finds nothing and returns an empty path.
                saveBitmapMap.remove(imageId)
            }
        }
        // All file work is already done here, so the future is completed at once inside its
        // callback.
        return CallbackToFutureAdapter.getFuture {
            val data = Data.Builder()
            data.putString("file_path", path)
            it.set(Result.success(data.build()))
        }
    }
}
