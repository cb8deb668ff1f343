/*
 * Holds mutable state for image work: two pending tasks, a string id for each, an id for the
 * current bitmap, and the bitmap itself.
 */
package pl.torvitec.colorharmony.ui.image

import android.graphics.Bitmap
import pl.torvitec.colorharmony.ImageActivity

class ImageProcessingState {
    var imageProcessingTask: ImageActivity.ImageProcessingTask? = null
    var colorProcessingTask: ImageActivity.ImageProcessingTask? = null

    var imageProcessingTaskUuid: String? = null
    var colorProcessingTaskUuid: String? = null
    var bitmapUuid: String? = null

    var bitmap: Bitmap? = null


}
