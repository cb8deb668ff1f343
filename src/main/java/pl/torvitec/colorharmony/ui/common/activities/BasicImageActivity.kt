/*
 * Lets the user pick an image from the camera or gallery, decodes and downscales it, and extracts
 * its dominant colours on a background task. It also saves bitmaps to temporary files through
 * WorkManager. showImageChooser leads to getImageFromCamera or selectImage, which start the camera
 * or gallery launchers. The tasks built by newImageProcessingTask (for a Uri) and
 * newColorProcessingTask (for a Bitmap) call the matching processBitmap overload and hand the
 * result to their listener. createImageFile stores currentPhotoPath, and the colour task deletes
 * that file when it finishes; on completion, each task clears its slots in imageProcessingState.
 */
package pl.torvitec.colorharmony.ui.common.activities

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import pl.torvitec.colorharmony.ImageActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.helpers.ImageColorHelper
import pl.torvitec.colorharmony.colors.helpers.ImageStoringHelper
import pl.torvitec.colorharmony.colors.helpers.PathHelper
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.workers.SaveTempBitmapWorker
import pl.torvitec.colorharmony.ui.image.ImageProcessingState
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils
import pl.torvitec.media.services.MediaService

abstract class BasicImageActivity : BasicColorActivity() {

    companion object {
        /**
         * Pixel bound used for both width and height when a picked or captured image is decoded
         * from its Uri.
         */
        const val MAX_IMAGE_SIZE = 1080
    }

    protected val imageProcessingState: ImageProcessingState by Delegates.instances()
    protected val imageColorHelper: ImageColorHelper by Delegates.instances()
    protected val mediaService: MediaService by Delegates.instances()
    /**
     * Holds each bitmap under its UUID string until SaveTempBitmapWorker runs, because the
     * worker's input data carries only that id; nothing in this class removes entries.
     */
    protected val saveBitmapMap: HashMap<String, Bitmap> by Delegates.instances()

    protected var imageProcessingTask: ImageActivity.ImageProcessingTask? = null
    /**
     * While true, showImageChooser shows nothing; this class never sets it.
     */
    protected var loading: Boolean = false

    protected var colorProcessingTask: ImageActivity.ImageProcessingTask? = null


    abstract fun getImageView(): ImageView?

    protected val newColorProcessingTask: ImageActivity.ImageProcessingTask
        get() = object : ImageActivity.ImageProcessingTask() {
            // The getter builds a new task object on every read, so each execution gets its own
            // instance.
            override fun onPreExecute() {
                super.onPreExecute()
                listener?.preProcessing()
            }

            override fun doInBackground(vararg params: Any?): DominantColorImage? {
                // Expects a Bitmap and then an Int colour count; other types fail the cast.
                return processBitmap(params[0] as Bitmap, params[1] as Int)
            }

            override fun onPostExecute(result: DominantColorImage?) {
                super.onPostExecute(result)
                listener?.postProcessing(result)
                // Dropping the listener stops a finished task from calling it again.
                listener = null
                // Deletes the camera file made by createImageFile once its colours are extracted,
                // then clears the path so the file is not deleted twice.
                currentPhotoPath?.let {
                    ImageStoringHelper.removeSavedPhoto(it)
                    currentPhotoPath = null
                }
                imageProcessingState.colorProcessingTask = null
                imageProcessingState.colorProcessingTaskUuid = null
            }
        }

    protected val newImageProcessingTask: ImageActivity.ImageProcessingTask
        get() = object : ImageActivity.ImageProcessingTask() {
            override fun onPreExecute() {
                super.onPreExecute()
                listener?.preProcessing()
            }

            override fun doInBackground(vararg params: Any?): DominantColorImage? {
                // The second parameter is a MutableLiveData whose current value must be a non-null
                // Int colour count; it is read here on the background thread.
                return processBitmap(
                        params[0] as Uri,
                        (params[1] as MutableLiveData<*>).value as Int
                    )
            }

            override fun onPostExecute(result: DominantColorImage?) {
                super.onPostExecute(result)
                listener?.postProcessing(result)
                listener = null
                imageProcessingState.imageProcessingTask = null
                imageProcessingState.imageProcessingTaskUuid = null
            }
        }

    /**
     * Decodes the Uri with both sides capped at MAX_IMAGE_SIZE, then extracts colours from a
     * temporary 400x300 copy and keeps the decoded bitmap in the result. Any IOException,
     * RuntimeException or OutOfMemoryError is logged, a snackbar is posted through the image view,
     * and null is returned. No snackbar appears when getImageView returns null.
     */
    fun processBitmap(uri: Uri, quantity: Int): DominantColorImage? {
        return try {
            val dominantColorImage = DominantColorImage()
            // A null path means the Uri has no resolvable file, so the decoded bitmap is used
            // without rotation.
            val filePath = PathHelper.getUriRealPath(this, uri)

            // Resize large images immediately to avoid OutOfMemory error
            if (filePath == null) {
                dominantColorImage.bitmap =
                    BitmapUtils.getScaledBitmap(
                        this,
                        uri,
                        MAX_IMAGE_SIZE,
                        MAX_IMAGE_SIZE,
                        true
                    )
            } else {
                dominantColorImage.bitmap = ImageStoringHelper.getProperlyRotatedBitmap(
                    BitmapUtils.getScaledBitmap(this, uri, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, true),
                    filePath
                )
            }

            // If decoding produced no bitmap, the !! throws a NullPointerException, which the
            // RuntimeException branch handles.
            val bitmap = BitmapUtils.scale(dominantColorImage.bitmap!!, 400, 300)
            val colors = imageColorHelper.getColorsFromImage(bitmap, quantity)
            dominantColorImage.colors = colors
            // Only the temporary copy is recycled; the bitmap stored in the result stays usable.
            bitmap.recycle()
            dominantColorImage
        } catch (e: IOException) {
            Log.e(this.javaClass.simpleName, e.message, e)
            // View.post moves the snackbar onto the UI thread, because this method runs inside
            // doInBackground.
            getImageView()?.post {
                showSnackbar(
                    getString(R.string.something_went_wrong_text),
                    Snackbar.LENGTH_SHORT
                )
            }
            null
        } catch (e: RuntimeException) {
            Log.e(this.javaClass.simpleName, e.message, e)
            getImageView()?.post {
                showSnackbar(
                    getString(R.string.something_went_wrong_text),
                    Snackbar.LENGTH_SHORT
                )
            }
            null
        } catch (e: OutOfMemoryError) {
            Log.e(this.javaClass.simpleName, e.message, e)
            getImageView()?.post {
                showSnackbar(
                    getString(R.string.something_went_wrong_text),
                    Snackbar.LENGTH_SHORT
                )
            }
            null
        }
    }

    /**
     * A null bitmap returns null without a snackbar. The caller's bitmap itself becomes the
     * result's bitmap, and only its scaled copy is recycled. Only RuntimeException is caught here.
     */
    fun processBitmap(bitmap: Bitmap?, quantity: Int): DominantColorImage? {
        if (bitmap == null) return null
        return try {
            val scaledBitmap = BitmapUtils.scale(bitmap, 400, 300)
            val dominantColorImage = DominantColorImage()
            val colors = imageColorHelper.getColorsFromImage(scaledBitmap, quantity)
            dominantColorImage.colors = colors
            scaledBitmap.recycle()
            dominantColorImage.bitmap = bitmap
            dominantColorImage
        } catch (e: RuntimeException) {
            Log.e(this.javaClass.simpleName, e.message, e)
            getImageView()?.post {
                showSnackbar(
                    getString(R.string.something_went_wrong_text),
                    Snackbar.LENGTH_SHORT
                )
            }
            null
        }
    }

    protected var currentPhotoPath: String? = null

    protected var cameraLauncher: ActivityResultLauncher<Intent>? = null
    protected var galleryLauncher: ActivityResultLauncher<Intent>? = null


    /**
     * Request codes passed to AndroidUtils.requestPermission for the camera and gallery
     * permissions.
     */
    protected val REQUEST_IMAGE_CAPTURE: Int = 4
    protected val SELECT_PICTURE_REQ: Int = 3

    /**
     * Runs only when requestPermission returns true. The intent is launched even if no camera
     * activity resolves or the file cannot be created; in that case it carries no EXTRA_OUTPUT.
     */
    protected fun getImageFromCamera() {
        if (AndroidUtils.requestPermission(
                this, Manifest.permission.CAMERA, REQUEST_IMAGE_CAPTURE,
                R.string.permission_camera_explanation
            )
        ) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                takePictureIntent.resolveActivity(packageManager)?.also {
                    // Create the File where the photo should go
                    val photoFile: File? = try {
                        createImageFile()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                        null
                    }
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        val photoURI: Uri =
                            FileProvider.getUriForFile(this, "pl.torvitec.colorharmony.fileprovider", it)
                        // Assigning flags replaces any earlier ones and grants the camera app
                        // access to the output Uri.
                        takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    }
                }
                cameraLauncher?.launch(takePictureIntent)
            }
        }
    }

    protected fun selectImage() {
        // Devices above API 32 request READ_MEDIA_IMAGES; older ones request
        // READ_EXTERNAL_STORAGE.
        if (AndroidUtils.requestPermission(
                this,
                if (Build.VERSION.SDK_INT > 32) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE,
                SELECT_PICTURE_REQ,
                R.string.permission_storage_explanation
            )
        ) {
            val chooseFile = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            try {
                // ActivityNotFoundException, thrown when nothing handles ACTION_PICK, becomes a
                // snackbar instead of a crash.
                galleryLauncher?.launch(chooseFile)
            } catch (exc: ActivityNotFoundException) {
                showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_SHORT)
            }
        }
    }

    @Throws(IOException::class)
    protected fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds a unique part between the prefix and suffix, so two captures in the
        // same second still get different files.
        return File.createTempFile(
            "WEBP_${timeStamp}_", /* prefix */
            ".webp", /* suffix */
            getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        ).apply {
            // Kept so newColorProcessingTask can delete the file after processing.
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Returns the dialog already shown; the caller must dismiss it.
     */
    protected fun showSaveBitmapDialog(): ProgressDialog {
        return ProgressDialog(this).apply {
            setMessage(getString(R.string.saving_your_palette))
            show()
        }
    }

    protected fun showSomethingWentWrongDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.something_went_wrong_text))
            .setPositiveButton(getString(android.R.string.ok)) { _, _ -> }
            .create()
            .show()
    }

    fun showImageChooser() {
        if (!loading)
            // Item 0 opens the camera; every other index opens the gallery.
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.action_image)
                .setItems(R.array.image_chooser_options) { _, which ->
                    if (which == 0) getImageFromCamera()
                    else selectImage()
                }
                .show()
    }


    /**
     * The bitmap is stored in saveBitmapMap under the id before the work is enqueued, and the
     * worker receives only that id. Calling again with the same id cancels any pending work of
     * that name, because of REPLACE. The callback runs only on SUCCEEDED with a non-null
     * "file_path" output; FAILED shows an error dialog, and all other states are ignored.
     */
    protected fun saveBitmapToTempFile(
        id: UUID,
        bitmap: Bitmap,
        callback: (id: UUID, filePath: String) -> Unit
    ) {
        val workerManager = WorkManager.getInstance(this)

        val requestData = Data.Builder().also {
            it.putString("image_id", id.toString())
        }

        saveBitmapMap[id.toString()] = bitmap

        val request = OneTimeWorkRequest.Builder(SaveTempBitmapWorker::class.java)
            .setInputData(requestData.build())
            .build()
        workerManager.beginUniqueWork(
            "SAVE_TEMP_BITMAP${id}",
            ExistingWorkPolicy.REPLACE,
            request
        )
            .enqueue()

        // The observer is bound to this activity's lifecycle, so it stops receiving updates once
        // the activity is destroyed.
        workerManager.getWorkInfosForUniqueWorkLiveData("SAVE_TEMP_BITMAP${id}")
            .observe(this) { workInfo ->
                if (workInfo.size > 0) {
                    if (workInfo[0].state == WorkInfo.State.SUCCEEDED) {
                        workInfo[0].outputData.getString("file_path")
                            ?.let { path ->
                                callback(id, path)
                            }
                    } else if (workInfo[0].state == WorkInfo.State.FAILED) {
                        showSomethingWentWrongDialog()
                    }
                }
            }
    }
}
