/*
 * Lets the user pick a photo from the gallery or camera, extracts its dominant colors as a
 * palette, shows them in the color sample list, and saves the palette with a preview image. A
 * loaded image goes to an ImageProcessingTask whose listener stores the returned bitmap in
 * resizedBitmap and pushes the colors into the view model and the adapter; changing the color
 * quantity re-runs extraction on that same bitmap. Saving first stores the preview through
 * SaveBitmapWorker and writes the palette only once that work succeeds. Running tasks and the
 * bitmap are carried across recreation through imageProcessingState, with the Bundle holding only
 * their keys.
 */
package pl.torvitec.colorharmony

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.material.snackbar.Snackbar
import com.google.common.util.concurrent.ListenableFuture
import java.io.IOException
import java.util.UUID
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.colors.helpers.ImageStoringHelper
import pl.torvitec.colorharmony.data.Image
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.databinding.ActivityImageBinding
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.activities.BasicImageActivity
import pl.torvitec.colorharmony.ui.common.activities.DominantColorImage
import pl.torvitec.colorharmony.ui.common.activities.ImageProcessingListener
import pl.torvitec.colorharmony.ui.common.helpers.PaletteHelper
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.views.ShareBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView
import pl.torvitec.colorharmony.ui.image.ImageViewModel
import pl.torvitec.colorharmony.ui.image.ImageViewModelFactory
import pl.torvitec.colorharmony.ui.image.ModalBottomSheetImage
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils
import pl.torvitec.media.services.MediaService

class ImageActivity : BasicImageActivity(), TorvitecPurchaseUpdateListener {

    /**
     * Assigned in onCreate before any view is touched, so every view access below depends on
     * onCreate having run.
     */
    private lateinit var binding: ActivityImageBinding
    /**
     * Scoped through viewModels, so the view model and its current colors outlive configuration
     * changes; onResume relies on this to skip reinitialising.
     */
    private val imageViewModel: ImageViewModel by viewModels { ImageViewModelFactory(this) }

    override fun getImageView(): ImageView = binding.image

    /**
     * Created once in onCreate with the view model, then reused by openBottomSheet and the state
     * save and restore.
     */
    private var modalBottomSheet: ModalBottomSheetImage? = null

    /**
     * Image currently shown and used for extraction, null until an image is loaded or an edited
     * palette's preview is read. Its presence enables the menu, makes back navigation ask for
     * confirmation, and is required by savePalette.
     */
    private var resizedBitmap: Bitmap? = null

    override val screenName: String get() {
        return "Image"
    }

    /**
     * Bundle keys; the IMAGE and task keys carry only UUID strings, while the objects themselves
     * pass through imageProcessingState.
     */
    private val BOTTOM_SHEET_VISIBLE: String = "BOTTOM_SHEET_VISIBLE"
    private val CURRENT_QUANTITY: String = "CURRENT_QUANTITY"
    private val LOADING: String = "LOADING"
    private val IMAGE: String = "IMAGE"
    private val IMAGE_PROCESSING_TASK: String = "IMG_PROC_TASK"
    private val COLOR_PROCESSING_TASK: String = "COL_PROC_TASK"
    /**
     * Filled in onCreateOptionsMenu so refreshLoadingState can enable or disable all menu items
     * together.
     */
    private var menuItems: MutableList<MenuItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupColorSamples()
        setupColorChooserListeners()
        setupPaletteNameListener()

        // Any change to the view model's colors redraws the samples in the current color mode.
        imageViewModel.currentColors.observe(this) { reloadColors() }

        binding.image.setOnClickListener {
            showImageChooser()
        }
        binding.galleryButton.setOnClickListener {
            selectImage()
        }
        // Devices without any camera hide the camera button instead of offering a path that cannot
        // work.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            binding.cameraButton.setOnClickListener {
                getImageFromCamera()
            }
        } else {
            binding.cameraButton.visibility = View.GONE
        }
        modalBottomSheet = ModalBottomSheetImage(imageViewModel)
        binding.preferencesButton.setOnClickListener {
            openBottomSheet()
        }
        // Sharing a brand new palette starts disabled; refreshLoadingState enables it again once a
        // load finishes.
        if (paletteId == null) {
            binding.shareButton.isEnabled = false
        }
        binding.shareButton.setOnClickListener {
            // Looks for a share sheet already shown under the same tag, so repeated taps do not
            // stack a second sheet.
            val lastOpenedBottomSheet = supportFragmentManager.fragments.lastOrNull { fragment ->
                fragment.tag == "ShareBottomSheet"
            }
            if (lastOpenedBottomSheet == null || !lastOpenedBottomSheet.isAdded) {
                ShareBottomSheet().showNow(supportFragmentManager, "ShareBottomSheet")
            }
        }
        // Changing the quantity re-extracts colors only when an image exists and no load is
        // running, so a quantity set while loading does not start a competing task.
        imageViewModel.currentColorsQuantity.observe(this, Observer {
            if (resizedBitmap != null && !loading) recreateColors()
        })
        // Registered during onCreate because activity result launchers have to be registered
        // before the activity is started.
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val path = currentPhotoPath
                // No recorded photo path means the captured file cannot be located, so the event
                // is logged and the user sees a generic error.
                if (path == null) {
                    analyticsService.logEvent("camera_image_not_saved", null)
                    showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_SHORT)
                } else {
                    // The photo is scaled down to at most MAX_IMAGE_SIZE on each side and rotated
                    // using the file's path before extraction, so the task receives a bitmap
                    // rather than a URI.
                    imageProcessingTask = newColorProcessingTask
                    imageProcessingTask?.attachListener(imageLoadingListener)
                    imageProcessingTask?.execute(
                        ImageStoringHelper.getProperlyRotatedBitmap(
                            BitmapUtils.getScaledBitmap(
                                path, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, true
                            ), path
                        ),
                        imageViewModel.currentColorsQuantity.value
                    )
                }
            }
        }
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The gallery result passes the picked content URI to the task; a null result
                // intent would throw here.
                imageProcessingTask = newImageProcessingTask
                imageProcessingTask?.attachListener(imageLoadingListener)
                imageProcessingTask?.execute(
                    result.data!!.data,
                    imageViewModel.currentColorsQuantity
                )
            }
        }
    }

    /**
     * With an edited palette, confirmation is asked only when its colors or mode differ; for a new
     * palette, any loaded image is treated as unsaved work.
     */
    override fun onBackPressed() {
        val palette = editedPalette
        if (palette != null) {
            if (isPaletteChanged()) {
                PaletteHelper.showCancelConfirmation(this) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
            return
        }
        if (resizedBitmap != null) {
            PaletteHelper.showCancelConfirmation(this) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Items start enabled only when there is something to save or convert, that is an edited
     * palette id or a loaded image.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_image_menu, menu)
        for (i in 0 until menu.size()) {
            menuItems.add(menu.getItem(i))
            menuItems[i].isEnabled = paletteId != null || resizedBitmap != null
        }

        // The convert item is shown only while the premium subscription is active;
        // onSubscriptionPurchaseUpdate toggles it later.
        convertToAdvancedButton = menu.findItem(R.id.action_convert_to_advanced)
        convertToAdvancedButton?.isVisible = billingService.isSubscriptionActive(
            SettingsActivity.premiumSku
        )

        return true
    }

    /**
     * Null until the menu is created, so subscription updates arriving earlier change nothing.
     */
    private var convertToAdvancedButton: MenuItem? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_convert_to_advanced -> {
                convertToAdvanced()
                true
            }
            R.id.action_save -> {
                savePalette()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Initialises colors only when the view model holds none, so colors kept across recreation are
     * not overwritten by the placeholder or a reload from storage.
     */
    override fun onResume() {
        super.onResume()
        val currentColorsSize = imageViewModel.currentColors.value?.size!!
        if (currentColorsSize <= 0) {
            if (paletteId == null) {
                initRandomPalette()
            } else {
                setupEditedPalette()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save bottom sheet state and condition
        outState.putBoolean(BOTTOM_SHEET_VISIBLE, modalBottomSheet?.isVisible == true)
        // The sheet's slider value is recorded and the sheet dismissed, with state loss allowed,
        // before the activity saves its state; onRestoreInstanceState reopens it and puts the
        // value back. Without a slider the stored value is 5.
        if (modalBottomSheet?.isVisible == true) {
            outState.putInt(
                CURRENT_QUANTITY,
                modalBottomSheet?.quantitySlider?.value ?: 5
            )
            modalBottomSheet?.dismissAllowingStateLoss()
        }
        // Save activity state and condition
        super.onSaveInstanceState(outState)
        outState.putBoolean(LOADING, loading)
        // Save image processing task
        val imageLoadingTask: ImageProcessingTask? = imageProcessingTask
        // A running task cannot go into a Bundle, so it is parked in imageProcessingState and only
        // its uuid is stored as a marker for restoration.
        if (imageLoadingTask != null) {
            val uuid: String = imageLoadingTask.uuid
            imageProcessingState.imageProcessingTaskUuid = uuid
            imageProcessingState.imageProcessingTask = imageLoadingTask
            outState.putString(IMAGE_PROCESSING_TASK, uuid)
        }
        // Save color processing task
        val colorLoadingTask: ImageProcessingTask? = colorProcessingTask
        if (colorLoadingTask != null) {
            val uuid: String = colorProcessingTask!!.uuid
            imageProcessingState.colorProcessingTaskUuid = uuid
            imageProcessingState.colorProcessingTask = colorProcessingTask
            outState.putString(COLOR_PROCESSING_TASK, uuid)
        }
        // Save current resized bitmap
        val bitmap: Bitmap? = resizedBitmap
        // The bitmap gets a fresh random key each save; only the presence of the IMAGE key matters
        // when restoring.
        if (bitmap != null) {
            val uuid: String = UUID.randomUUID().toString()
            imageProcessingState.bitmapUuid = uuid
            imageProcessingState.bitmap = bitmap
            outState.putString(IMAGE, uuid)
        }
    }

    /**
     * Each object is taken from imageProcessingState and then cleared there, so the holder does
     * not keep tasks or the bitmap alive after hand-over.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Restore bottom sheet state
        if (savedInstanceState.getBoolean(BOTTOM_SHEET_VISIBLE)) {
            openBottomSheet()
            modalBottomSheet!!.quantitySlider.value =
                savedInstanceState.getInt(CURRENT_QUANTITY)
        }
        // Restore image processing task
        if (savedInstanceState.containsKey(IMAGE_PROCESSING_TASK)) {
            imageProcessingTask = imageProcessingState.imageProcessingTask
            imageProcessingState.imageProcessingTask = null
            imageProcessingState.imageProcessingTaskUuid = null
            // Reattaching points the surviving task at this instance's listener, so its result
            // updates the new views instead of the destroyed activity.
            imageProcessingTask?.attachListener(imageLoadingListener)
        }
        // Restore color processing task
        if (savedInstanceState.containsKey(COLOR_PROCESSING_TASK)) {
            colorProcessingTask = imageProcessingState.colorProcessingTask
            imageProcessingState.colorProcessingTask = null
            imageProcessingState.colorProcessingTaskUuid = null
            colorProcessingTask?.attachListener(colorsLoadingListener)
        }
        // Restore current resized bitmap
        if (savedInstanceState.containsKey(IMAGE)) {
            resizedBitmap = (imageProcessingState.bitmap)
            imageProcessingState.bitmap = null
            imageProcessingState.bitmapUuid = null
        }
        // The loading flag is restored before refreshLoadingState so the progress bar and disabled
        // controls match a task still running.
        loading = savedInstanceState.getBoolean(LOADING)
        // Restore current edited palette
        val editedPaletteUuid: UUID? = paletteId
        // The edited palette is reloaded by id so isPaletteChanged and savePalette compare against
        // and update the stored palette.
        if (editedPaletteUuid != null) {
            editedPalette = imageViewModel.getPaletteForId(editedPaletteUuid)
        }
        refreshLoadingState()
        super.onRestoreInstanceState(savedInstanceState);
    }

    override fun onDestroy() {
        // Drops bitmaps still waiting in saveBitmapMap for SaveBitmapWorker when the activity is
        // destroyed.
        saveBitmapMap.clear()
        super.onDestroy()
    }

    /**
     * Placeholder palette for a new palette before any image is loaded: five colors built from a
     * fixed hex list, indexed 0 to 4, so the list must keep at least five entries.
     */
    override fun initRandomPalette() {
        val colorList: MutableList<pl.torvitec.colorharmony.colors.domain.Color> = mutableListOf()
        val newColors = arrayOf("#8BC34A", "#9c27b0", "#8BC34A", "#9c27b0", "#8BC34A")
        for (i in 0..4) {
            colorList.add(colorFactory.buildFromHex(newColors[i]))
        }
        imageViewModel.changeColors(colorList)
    }

    /**
     * Requires a non-null paletteId; if no palette matches it, falls back to the placeholder
     * colors.
     */
    override fun setupEditedPalette() {
        editedPalette = imageViewModel.getPaletteForId(paletteId!!)
        val palette = editedPalette
        if (palette != null) {
            binding.paletteName.setText(palette.name)
            binding.colorModeSwitcher.setMode(palette.modeEnum)
            // The quantity is set to the saved color count, for example 6 colors gives a quantity
            // of 6, so later re-extraction keeps the palette's size.
            imageViewModel.currentColorsQuantity.postValue(palette.colors.size)
            val colorList: MutableList<pl.torvitec.colorharmony.colors.domain.Color> = mutableListOf()
            palette.colors.forEach { colorList.add(colorFactory.buildFromHex(it.color)) }
            imageViewModel.changeColors(colorList)
            // The preview is read after the image view is laid out, using the same palettePreview_
            // name that SaveBitmapWorker writes.
            binding.image.post {
                resizedBitmap = mediaService.getMedia("palettePreview_${editedPalette!!.id}") as Bitmap?
                binding.image.setImageBitmap(resizedBitmap)
                binding.image.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        } else {
            initRandomPalette()
        }
    }

    override fun setupColorChooserListeners() {
        binding.colorModeSwitcher.setOnChangeListener { reloadColors() }
    }

    override val colorSamplesView: RecyclerView get() = binding.colorSamples

    override fun createColorSamplesAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return ColorSamplePaletteEditAdapter(
            this,
            -1,
            binding.colorModeSwitcher.mode,
            false,
            false,
            false,
            null,
            null,
            null,
            null
        ) as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    /**
     * Builds a transient palette from the current colors with a new random id on every access, so
     * two reads never share an id; used when sharing or converting.
     */
    override val currentPalette: PaletteDto get() {
        val hexList = imageViewModel.currentColors.value!!.map { it.hex }
        val palette = Palette(
            UUID.randomUUID(),
            getPaletteName(),
            hexList.map { NamedColorDatabaseObj(it, "") },
            false,
            binding.colorModeSwitcher.mode,
            PaletteType.IMAGE
        )
        return PaletteDto(palette)
    }

    override val mainConstraintView: ConstraintLayout get() = binding.mainView

    override val paletteNameView: EditText get() = binding.paletteName

    /**
     * Exposes the processed image to the base class; null until a load completes.
     */
    override val image: Bitmap? get() {
        return resizedBitmap
    }

    override fun getMainView(): View {
        return binding.mainView
    }

    /**
     * This screen has no color chooser, so null is returned.
     */
    override val colorChooserView: ColorChooserView? get() {
        return null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once permission is granted, the request code decides which action is retried, so the
        // user does not have to tap again.
        if (AndroidUtils.isPermissionGranted(grantResults)) {
            when (requestCode) {
                SELECT_PICTURE_REQ -> selectImage()
                REQUEST_IMAGE_CAPTURE -> getImageFromCamera()
            }
        }
    }

    /**
     * Result path for requests started with request codes rather than the launchers registered in
     * onCreate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_PICTURE_REQ -> {
                    imageProcessingTask = newImageProcessingTask
                    imageProcessingTask?.attachListener(imageLoadingListener)
                    imageProcessingTask?.execute(
                        data!!.data,
                        imageViewModel.currentColorsQuantity
                    )
                }
                // The captured image arrives as a bitmap in the result's data extra rather than as
                // a file path, so it goes straight to the task with the quantity.
                REQUEST_IMAGE_CAPTURE -> {
                    imageProcessingTask = newColorProcessingTask
                    imageProcessingTask?.attachListener(imageLoadingListener)
                    imageProcessingTask?.execute(
                        data!!.extras!!.get("data") as Bitmap,
                        imageViewModel.currentColorsQuantity.value
                    )
                }
            }
        }
    }

    private fun openBottomSheet() {
        // Guards against showing the sheet twice, for example when restoration reopens it while it
        // is still attached.
        if (!modalBottomSheet!!.isAdded) {
            modalBottomSheet?.showNow(supportFragmentManager, "ModalBottomSheetImage")
        }
    }

    /**
     * Example: edited colors [A, B] in one mode against current [A, B] in the same mode gives
     * false; any order, value or mode difference gives true.
     */
    override fun isPaletteChanged(): Boolean {
        val palette = editedPalette
        if (palette != null) {
            return !(palette.colors.map { it.color } == imageViewModel.currentColors.value!!.map { it.hex }
                    && palette.modeEnum == binding.colorModeSwitcher.mode)
        }

        return resizedBitmap != null
    }

    /**
     * A blank or whitespace-only name falls back to the default palette name string.
     */
    private fun getPaletteName(): String {
        return if (binding.paletteName.text.isBlank()) {
            getString(R.string.harmonic_default_palette_name)
        } else binding.paletteName.text.toString()
    }

    /**
     * Nothing is saved without an image; the palette is written from saveBitmap's callback, after
     * the preview has been stored.
     */
    override fun savePalette() {
        if (resizedBitmap == null) return
        // A new palette reuses this id for itself, its colors and its Image entry, and saveBitmap
        // uses it as the preview key, so the preview can be found by palette id.
        val id: UUID = UUID.randomUUID()
        try {
            saveBitmap(id) {
                val palette = editedPalette
                if (palette == null) {
                    val newPalette: Palette = Palette(
                        id,
                        getPaletteName(),
                        imageViewModel.currentColors.value!!.map { c: pl.torvitec.colorharmony.colors.domain.Color ->
                            NamedColorDatabaseObj(
                                c.hex,
                                "",
                                id,
                                binding.colorModeSwitcher.mode
                            )
                        },
                        favourites,
                        binding.colorModeSwitcher.mode,
                        PaletteType.IMAGE,
                        listOf(
                            Image(
                                id,
                                imageViewModel.currentColorsQuantity.value!!,
                                binding.colorModeSwitcher.mode
                            )
                        )
                    )
                    // The id returned by the view model is the one linked to the collection, when
                    // the screen was opened for a collection.
                    val uuid: UUID = imageViewModel.addPalette(newPalette)
                    if (collectionId != null) {
                        imageViewModel.addPaletteToCollection(uuid, collectionId!!)
                    }
                    logSavePaletteEvent(newPalette)
                } else {
                    // Editing keeps the stored id and favourite flag, so the update replaces that
                    // palette and saveBitmap overwrites its existing preview.
                    val editedPalette: Palette = Palette(
                        palette.id,
                        getPaletteName(),
                        imageViewModel.currentColors.value!!.map { c: pl.torvitec.colorharmony.colors.domain.Color ->
                            NamedColorDatabaseObj(
                                c.hex,
                                "",
                                palette.id,
                                binding.colorModeSwitcher.mode
                            )
                        },
                        palette.favourite,
                        binding.colorModeSwitcher.mode,
                        PaletteType.IMAGE, listOf(
                        Image(
                            palette.id,
                            imageViewModel.currentColorsQuantity.value!!,
                            binding.colorModeSwitcher.mode
                        )
                    )
                    )
                    imageViewModel.updatePalette(editedPalette)
                    logSavePaletteEvent(editedPalette)
                }
                // Sync runs and the activity closes only after the palette was written.
                syncData()
                this.finish()
            }
        } catch (e: IOException) {
            showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * Keys the preview by the edited palette's id when there is one, otherwise by the given id,
     * and requires resizedBitmap to be non-null.
     */
    fun saveBitmap(id: UUID, callback: () -> Unit) {
        val imageId = editedPalette?.id ?: id
        // The bitmap is passed to the worker through this map rather than in the work's input
        // data; the worker looks it up by palette_id.
        saveBitmapMap[imageId.toString()] = resizedBitmap!!
        val workManager: WorkManager = WorkManager.getInstance(this)
        val fileSaveWorker =
            OneTimeWorkRequest.Builder(SaveBitmapWorker::class.java)
                .setInputData(Data.Builder().putString("palette_id", imageId.toString()).build())
                .build()
        // Unique work with REPLACE means a newer save cancels an older one still pending under the
        // same name.
        workManager.beginUniqueWork(
            "SAVE_BITMAP",
            ExistingWorkPolicy.REPLACE,
            fileSaveWorker
        ).enqueue()
        val dialog = showSaveBitmapDialog()
        // Only the request enqueued by this call is checked. The callback, which writes the
        // palette and finishes the activity, runs only after the preview is stored. On failure the
        // palette is not written at all.
        workManager.getWorkInfoByIdLiveData(fileSaveWorker.id).observe(this) { workInfo ->
            if (workInfo != null) {
                if (workInfo?.state == WorkInfo.State.SUCCEEDED) {
                    dialog.dismiss()
                    callback.invoke()
                } else if (workInfo?.state == WorkInfo.State.FAILED) {
                    dialog.dismiss()
                    showSomethingWentWrongDialog()
                }
            }
        }
    }

    /**
     * Re-runs extraction on the current image with the new quantity and logs the change; unlike
     * image loading, it shows no progress state.
     */
    private fun recreateColors() {
        colorProcessingTask = newColorProcessingTask
        colorProcessingTask?.attachListener(colorsLoadingListener)
        colorProcessingTask?.execute(
            resizedBitmap,
            imageViewModel.currentColorsQuantity.value
        )
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        analyticsService.logEvent("change_colors_quantity", bundle)
    }

    /**
     * Toggles the progress bar and every control together; when not loading it shows the loaded
     * image cropped to fill, or a placeholder icon centred when there is none.
     */
    private fun refreshLoadingState() {
        if (loading) {
            binding.progressBar.visibility = View.VISIBLE
            binding.image.visibility = View.GONE
            binding.preferencesButton.isEnabled = false
            binding.cameraButton.isEnabled = false
            binding.galleryButton.isEnabled = false
            binding.shareButton.isEnabled = false
            menuItems.forEach {
                it.isEnabled = false
            }
        } else {
            binding.progressBar.visibility = View.GONE
            binding.image.visibility = View.VISIBLE
            binding.preferencesButton.isEnabled = true
            binding.cameraButton.isEnabled = true
            binding.galleryButton.isEnabled = true
            binding.shareButton.isEnabled = true
            menuItems.forEach {
                it.isEnabled = true
            }
            if (resizedBitmap != null) {
                binding.image.setImageBitmap(resizedBitmap)
                binding.image.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                binding.image.setImageResource(R.drawable.ic_image_area)
                binding.image.scaleType = ImageView.ScaleType.CENTER
            }
        }
    }

    /**
     * Handles full image loads: marks loading before processing and, afterwards, replaces the
     * image and colors.
     */
    private val imageLoadingListener: ImageProcessingListener = object :
        ImageProcessingListener {
        override fun preProcessing() {
            loading = true
            refreshLoadingState()
        }

        override fun postProcessing(result: DominantColorImage?) {
            loading = false
            if (result != null) {
                // The previous bitmap is recycled before being replaced, so it must not be
                // referenced anywhere after this point.
                resizedBitmap?.recycle()
                resizedBitmap = result.bitmap

                // Colors go to the view model and are also submitted directly to the adapter, in
                // RAL mode as each color's RAL hex.
                imageViewModel.changeColors(result.colors!!)

                if (binding.colorModeSwitcher.mode == Mode.RAL) {
                    colorSamplesEditAdapter.submitColorsList(
                        result.colors?.map {
                            it.ral.hex
                        }?.toMutableList()
                    )
                } else {
                    colorSamplesEditAdapter.submitColorsList(
                        result.colors?.map {
                            it.hex
                        }?.toMutableList()
                    )
                }
            } else {
                // A null result keeps the previous image and colors and only logs the event.
                analyticsService.logEvent("null_image_processing_result", null)
            }
            refreshLoadingState()
            // Clearing the task means onSaveInstanceState will not hand a finished task to the
            // next instance.
            imageProcessingTask = null
        }
    }

    /**
     * Handles quantity-driven re-extraction: it updates colors only, leaving the bitmap and the
     * loading state untouched.
     */
    private val colorsLoadingListener: ImageProcessingListener = object : ImageProcessingListener {
        override fun preProcessing() {}
        override fun postProcessing(result: DominantColorImage?) {
            if (result != null) {
                imageViewModel.changeColors(result.colors!!)

                if (binding.colorModeSwitcher.mode == Mode.RAL) {
                    colorSamplesEditAdapter.submitColorsList(
                        result.colors?.map {
                            it.ral.hex
                        }?.toMutableList()
                    )
                } else {
                    colorSamplesEditAdapter.submitColorsList(
                        result.colors?.map {
                            it.hex
                        }?.toMutableList()
                    )
                }
            } else {
                analyticsService.logEvent("null_color_processing_result", null)
            }
            // Cleared for the same reason as imageProcessingTask, so a finished task is not
            // restored.
            colorProcessingTask = null
        }
    }

    /**
     * Redraws samples from the view model's colors, showing RAL hex values in RAL mode and plain
     * hex otherwise; called on color changes and mode switches.
     */
    private fun reloadColors() {
        if (binding.colorModeSwitcher.mode == Mode.RAL) {
            colorSamplesEditAdapter.submitColorsList(
                imageViewModel.currentColors
                    .value!!.map { it.ral.hex }
            )
        } else {
            colorSamplesEditAdapter.submitColorsList(
                imageViewModel.currentColors
                    .value!!.map { it.hex }
            )
        }
    }

    /**
     * Common base for the processing tasks, taking untyped parameters and producing a
     * DominantColorImage; the listener is replaceable so a task started by one activity instance
     * can report to the next.
     */
    abstract class ImageProcessingTask :
        AsyncTask<Any, Void, DominantColorImage>() {
        /**
         * Random id created per task, used as the marker stored in the Bundle when the activity is
         * recreated.
         */
        var uuid: String = UUID.randomUUID().toString()
            protected set

        protected var listener: ImageProcessingListener? = null

        fun attachListener(listener: ImageProcessingListener) {
            this.listener = listener
        }
    }

    /**
     * Background work that stores the palette preview under the palette's id so it can be loaded
     * later by setupEditedPalette.
     */
    class SaveBitmapWorker(private val ctx: Context, params: WorkerParameters) :
        ListenableWorker(
            ctx,
            params
        ),
        AndroidContextAware {
        override fun startWork(): ListenableFuture<Result?> {
            // Looks up the bitmap stored under the palette_id input; if none is found the work
            // fails, which saveBitmap reports with an error dialog.
            val id = inputData.getString("palette_id")
            val bitmap = saveBitmapMap[id]
            // After saving, the entry is removed so the map does not keep the bitmap.
            if (bitmap != null) {
                mediaService.saveMedia(bitmap, "palettePreview_${id}")
                saveBitmapMap.remove(id)
            } else {
                return CallbackToFutureAdapter.getFuture { completer ->
                    completer.set(Result.failure())
                }
            }
            // The returned future is already completed, because the save above runs synchronously
            // within startWork.
            return CallbackToFutureAdapter.getFuture { completer -> completer.set(Result.success()) }
        }

        override val context: Context get() {
            return ctx
        }

        private val mediaService: MediaService by Delegates.instances()
        private val saveBitmapMap: HashMap<String, Bitmap> by Delegates.instances()
    }

    override fun onSubscriptionPurchaseUpdate(
        isActive: Boolean,
        canSubscribe: Boolean,
        subscriptionDetails: Subscription
    ) {
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            // Updates arrive on the billing back end's thread; the menu is changed on the UI thread.
            runOnUiThread { convertToAdvancedButton?.isVisible = isActive }
        }
    }

    override fun onInAppProductPurchaseUpdate(
        isActive: Boolean,
        canPurchase: Boolean,
        purchaseDetails: InAppProductPurchase
    ) {
        // Not used in this activity
    }

    /**
     * Without an image, the base class conversion is used; with one, the image is written to a
     * temporary file first so the advanced screen can open it by path.
     */
    override fun convertToAdvanced() {
        if (resizedBitmap == null) {
            super.convertToAdvanced()
        } else {
            val progress = showConvertingDialog()
            val id = UUID.randomUUID()
            saveBitmapToTempFile(id, resizedBitmap!!) { imageId, file ->
                val intent = Intent(this, AdvancedActivity::class.java)
                intent.putExtra(
                    AdvancedActivity.CURRENT_PALETTE,
                    currentPalette
                )
                // The advanced screen receives the current palette, the image id and the temporary
                // file path.
                intent.putExtra(AdvancedActivity.IMAGE_ID, imageId)
                intent.putExtra(AdvancedActivity.FILE_PATH, file)

                // The progress dialog is dismissed before the next activity starts.
                progress.dismiss()
                startActivity(intent)
            }
        }

    }

    /**
     * Shows the dialog immediately and returns it; the caller must dismiss it once conversion
     * ends.
     */
    protected fun showConvertingDialog(): ProgressDialog {
        val progressDialog: ProgressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.converting_palette))
        progressDialog.show()
        return progressDialog
    }
}
