package pl.torvitec.colorharmony.colors.helpers

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File

/**
 * Photos taken by the camera app: their orientation, and removing the temporary file.
 */
object ImageStoringHelper {

    /**
     * The bitmap turned upright as the EXIF orientation of the photo at path says.
     */
    @JvmStatic
    fun getProperlyRotatedBitmap(bitmap: Bitmap, path: String): Bitmap {
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun removeSavedPhoto(path: String) {
        File(path).delete()
    }
}
