/*
 * Runs the advanced palette editor, where a palette is built from a name, a list of source images
 * and a list of colors, all shown in one RecyclerView through a ConcatAdapter of three adapters.
 * Edits go into AdvancedViewModel, and observers on its currentColors and currentImages LiveData
 * refresh the list, the share and save buttons and the empty-state view. Structural edits such as
 * renaming, removing a color or removing an image push a getPalette snapshot into the view model
 * history, and undo and redo restore snapshots through setupViewsFromPalette. Camera and gallery
 * images pass through a processing task whose listener writes the bitmap to a temp file keyed by a
 * fresh UUID. Saving first persists those files through SaveBitmapsWorker, and only when that work
 * succeeds does it write the palette and finish. Premium status gates share and save, and open
 * bottom sheets and running tasks are carried across recreation through onSaveInstanceState and
 * onRestoreInstanceState.
 */
package pl.torvitec.colorharmony

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.AppCompatEditText
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.EnhancedItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.common.util.concurrent.ListenableFuture
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.colors.helpers.ImageStoringHelper
import pl.torvitec.colorharmony.data.Image
import pl.torvitec.colorharmony.data.ImageDto
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.NamedColorDto
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.databinding.ActivityAdvancedBinding
import pl.torvitec.colorharmony.ui.advanced.AdvancedColorSamplesAdapter
import pl.torvitec.colorharmony.ui.advanced.AdvancedImagesAdapter
import pl.torvitec.colorharmony.ui.advanced.AdvancedViewModel
import pl.torvitec.colorharmony.ui.advanced.AdvancedViewModelFactory
import pl.torvitec.colorharmony.ui.advanced.ModalBottomSheetNewColorAdvanced
import pl.torvitec.colorharmony.ui.advanced.ModalBottomSheetNewImageAdvanced
import pl.torvitec.colorharmony.ui.advanced.PaletteNameAdapter
import pl.torvitec.colorharmony.ui.color.AlgorithmSelection
import pl.torvitec.colorharmony.ui.common.activities.BasicImageActivity
import pl.torvitec.colorharmony.ui.common.activities.DominantColorImage
import pl.torvitec.colorharmony.ui.common.activities.ImageProcessingListener
import pl.torvitec.colorharmony.ui.common.helpers.PaletteHelper
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.views.ShareBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView
import pl.torvitec.core.configuration.Configuration
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates
import pl.torvitec.core.utils.AndroidUtils
import pl.torvitec.media.services.MediaService
import pl.torvitec.ui.commons.recyclerview.AbstractSwipeGestureCallback
import pl.torvitec.ui.commons.recyclerview.RecyclerViewSwipeDecorator

/**
 * Implements TorvitecPurchaseUpdateListener so that a subscription change can switch the premium
 * engage view and the save button styling while the screen is open.
 */
class AdvancedActivity : BasicImageActivity(), TorvitecPurchaseUpdateListener {
    /**
     * Lateinit and first assigned in onResume, so anything that reads it earlier, including
     * getPaletteName and the recyclerView.post calls, throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until onCreateOptionsMenu runs. updateSaveButton skips the enable step while it
     * is null and applies it again once the menu exists.
     */
    private var saveButton: MenuItem? = null
    /**
     * Scoped to this activity through viewModels, so colors, images and history survive rotation.
     * onResume relies on this: a non-empty history means the state is already there and must not
     * be rebuilt.
     */
    private val advancedViewModel: AdvancedViewModel by viewModels { AdvancedViewModelFactory(this, 0) }
    /**
     * Created in onCreate, but openNewColorBottomSheet replaces it with a fresh instance whenever
     * it is not added, so other code must read it through this field and not keep a copy.
     */
    private var modalBottomSheetNewColor: ModalBottomSheetNewColorAdvanced? = null
    /**
     * Created once in onCreate and shown again with showNow each time it is needed. Processing
     * results reach it through setResult, and removeImage dismisses it.
     */
    var modalBottomSheetNewImage: ModalBottomSheetNewImageAdvanced? = null
    /**
     * Filled by the samples adapter through onColorDetailsShow, so that removing or swiping away a
     * color can dismiss a details dialog that may still show the deleted color.
     */
    private var colorDetailsDialog: BottomSheetDialog? = null
    /**
     * Read from billingService in each onResume and updated by onSubscriptionPurchaseUpdate. While
     * false, share and save open the paywall instead of acting.
     */
    private var premiumActive = false
    /**
     * The bitmap of the image being worked on in the image sheet. It is set by
     * imageLoadingListener or editImage, used by recreateColors, and kept across recreation
     * through imageProcessingState.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * Launches BasicCameraActivity to pick a single color. It is separate from cameraLauncher,
     * which captures a whole image.
     */
    private var colorCameraLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Maps image UUIDs to temp file paths for the pending save. saveBitmaps fills it, and
     * SaveBitmapsWorker reads and removes entries from the map it gets through the same delegate,
     * so the worker only finds the paths if both resolve to one instance.
     */
    protected val saveBitmapsMap: HashMap<UUID, String> by Delegates.instances()
    private val configuration: Configuration by Delegates.instances()

    /**
     * Bundle key for whether the new-color sheet was visible. onRestoreInstanceState reopens the
     * sheet when this is true.
     */
    private val NEW_COLOR_BOTTOM_SHEET_VISIBLE =
        "NEW_COLOR_BOTTOM_SHEET_VISIBLE"
    /**
     * Bundle key for whether the new-image sheet was visible.
     */
    private val NEW_IMAGE_BOTTOM_SHEET_VISIBLE =
        "NEW_IMAGE_BOTTOM_SHEET_VISIBLE"
    /**
     * Bundle key for whether the algorithm sheet nested in the new-color sheet was visible.
     */
    private val ALGORITHM_BOTTOM_SHEET_VISIBLE =
        "ALGORITHM_BOTTOM_SHEET_VISIBLE"
    /**
     * Bundle key for the BottomSheetBehavior state of the new-color sheet. It stays 0 when the
     * sheet does not exist.
     */
    private val NEW_COLOR_EXPANDED_STATE = "NEW_COLOR_EXPANDED_STATE"
    /**
     * Bundle key for the image sheet's loading flag. It is written after
     * super.onSaveInstanceState.
     */
    private val LOADING = "LOADING"

    /**
     * These keys hold only UUID strings in the Bundle. The bitmap and task objects themselves are
     * parked in imageProcessingState, and on restore the presence of a key signals that the parked
     * object should be taken back.
     */
    private val IMAGE = "IMAGE"
    private val IMAGE_PROCESSING_TASK = "IMG_PROC_TASK"
    private val COLOR_PROCESSING_TASK = "COL_PROC_TASK"

    /**
     * Remembers the mode of the last openCamera call, so that a permission grant can repeat the
     * call with the same mode.
     */
    private var lastMode = Mode.RGB
    /**
     * Request code passed to requestPermission by openCamera and matched in
     * onRequestPermissionsResult.
     */
    private val REQUEST_COLOR_CAPTURE = 5

    /**
     * Order matters here. The binding comes first, then the sheets and adapters that the observers
     * use, then the launchers, which AndroidX requires to be registered before the activity is
     * started. Palette data from the intent is applied last, once everything is wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAdvancedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Passes true for resetColorHistory on the first instance, matching a fresh color sheet.
        modalBottomSheetNewColor = ModalBottomSheetNewColorAdvanced.newInstance(this, advancedViewModel, true)
        modalBottomSheetNewImage = ModalBottomSheetNewImageAdvanced.newInstance(this, advancedViewModel)
        // Starts in RGB mode. Its callbacks route a row's edit, remove and details-dialog events
        // back into this activity.
        samplesAdapter = AdvancedColorSamplesAdapter(
            this,
            Mode.RGB, false,
            { editColor(it) },
            { removeColor(it) },
            { onColorDetailsShow(it) }
        )
        // setHasStableIds must be called before the adapter is attached to a RecyclerView, and
        // that only happens later in onResume.
        samplesAdapter.setHasStableIds(true)
        // A rename is recorded as a new history version only when the change did not come from
        // rotation, so text restored after recreation does not add a duplicate undo step.
        paletteNameAdapter = PaletteNameAdapter(this, advancedViewModel, { s, fromRotate ->
            if(!fromRotate) {
                advancedViewModel.addNextHistoryVersion(getPalette())
                updateHistoryButtons()
            }
        })
        imagesAdapter = AdvancedImagesAdapter(
            this, advancedViewModel,
            { editImage(it) },
            { openImageContextMenu(it) }
        )
        // The order fixes the layout: the name row is always position 0, which getPaletteName
        // reads, then image rows, then color rows. The swipe and drag callbacks tell rows apart by
        // checking bindingAdapter.
        paletteAdapter = ConcatAdapter(
            paletteNameAdapter,
            imagesAdapter,
            samplesAdapter
        )

        // Skips null values. While isMovingSilently is true, the list is not resubmitted and the
        // undo and redo buttons are not refreshed, but the save button and the empty-state view
        // are still updated for every change.
        advancedViewModel.currentColors.observe(this) {
            if (it == null) return@observe
            if (advancedViewModel.isMovingSilently.value != true) {
                setupView(it)
                updateHistoryButtons()
            }
            updateSaveButton()
            showEmptyListEngageIfNeeded()
        }

        setupLaunchers()

        binding.addNewColorButtton.setOnClickListener { addNewColor() }
        binding.galleryButton.setOnClickListener { showImageChooser() }
        binding.undoButton.isEnabled = false
        binding.redoButton.isEnabled = false
        binding.undoButton.setOnClickListener { setPreviousVersion() }
        binding.redoButton.setOnClickListener { setNextVersion() }
        // Non-premium users get the paywall. Otherwise the sheet is shown only if no fragment
        // tagged ShareBottomSheet is already added. showNow commits synchronously, so a second
        // quick tap finds the first sheet.
        binding.shareButton.setOnClickListener {
            if (!premiumActive) {
                openPremiumPaywall()
                return@setOnClickListener
            }
            val fragment = supportFragmentManager.fragments.findLast { it?.tag == "ShareBottomSheet" }
            if (fragment == null || !fragment.isAdded)
                ShareBottomSheet().showNow(supportFragmentManager, "ShareBottomSheet")
        }

        // The color sheet may have been dismissed, for example in onSaveInstanceState, while the
        // camera was open. It is reopened first without resetting its history, so the picked color
        // can be shown in it.
        colorCameraLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                if (modalBottomSheetNewColor?.isVisible == false) {
                    openNewColorBottomSheet(false)
                }
                if (result!!.resultCode == Activity.RESULT_OK) {
                    updateColorFromCamera(result.data)
                }
            }

        // Handles a palette passed in by another screen. When the intent also has a file path and
        // a UUID image id, the palette gets one linked image and every color is retagged with that
        // image id and the palette mode.
        if (intent.hasExtra(CURRENT_PALETTE)) {
            val palette = intent.getSerializableExtra(CURRENT_PALETTE) as PaletteDto
            if (intent.hasExtra(FILE_PATH) && intent.hasExtra(IMAGE_ID)) {
                val imageId = intent.getSerializableExtra(IMAGE_ID)
                val filePath = intent.getStringExtra(FILE_PATH)
                if (imageId != null && imageId is UUID && filePath != null){
                    // Quantity equals the number of palette colors. A 5-color palette gives an
                    // ImageDto with quantity 5, so reopening the image re-extracts 5 colors.
                    val imageDto = ImageDto(
                        id =  imageId,
                        quantity =  palette.colors.size,
                        mode = palette.mode)

                    // Recording the path in resizedBitmaps lets editImage decode the file and lets
                    // saveBitmaps persist it. The put does nothing when the map LiveData is null.
                    advancedViewModel.resizedBitmaps.value?.put(imageId, filePath)
                    advancedViewModel.overwriteImages(listOf(imageDto))
                    imagesAdapter.notifyDataSetChanged()
                    palette.images.add(imageDto)
                    palette.colors = palette.colors.map {
                        NamedColorDto(
                            NamedColorDatabaseObj(
                                color =  it.color,
                                name =  it.name,
                                imageId =  imageId,
                                mode =  palette.mode)
                        )
                    }.toMutableList()
                }
            }
            // This runs whether or not the image extras were usable. Without them, the palette's
            // own colors and images are applied unchanged.
            setupViewsFromPalette(palette)
        }
    }

    /**
     * The save action is gated on premium like sharing, and returns true in both branches to
     * consume the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                if(!premiumActive) {
                    openPremiumPaywall()
                    return true
                }
                savePalette()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Records which sheets are open and the color sheet's expanded state, then dismisses them
     * while allowing state loss, so that onRestoreInstanceState reopens them itself instead of the
     * fragment manager restoring them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val algorithmBottomSheet = modalBottomSheetNewColor?.getAlgorithmBottomSheet()
        outState.putBoolean(NEW_COLOR_BOTTOM_SHEET_VISIBLE, modalBottomSheetNewColor?.isVisible ?: false)
        outState.putBoolean(NEW_IMAGE_BOTTOM_SHEET_VISIBLE, modalBottomSheetNewImage?.isVisible ?: false)
        outState.putBoolean(ALGORITHM_BOTTOM_SHEET_VISIBLE, algorithmBottomSheet?.isVisible ?: false)
        outState.putInt(NEW_COLOR_EXPANDED_STATE, modalBottomSheetNewColor?.getExpandedState() ?: 0)
        if (modalBottomSheetNewColor?.isVisible == true) {
            modalBottomSheetNewColor?.dismissAllowingStateLoss()
        }
        if (modalBottomSheetNewImage?.isVisible == true) {
            modalBottomSheetNewImage?.dismissAllowingStateLoss()
        }
        if (algorithmBottomSheet?.isVisible == true) {
            algorithmBottomSheet.dismissAllowingStateLoss()
        }
        super.onSaveInstanceState(outState)
        // Written after super.onSaveInstanceState. The value is read from the image sheet field,
        // which stays set after the dismiss above.
        outState.putBoolean(LOADING, modalBottomSheetNewImage?.loading ?: false)

        // Running tasks cannot go into a Bundle. Each is parked in imageProcessingState, and its
        // UUID is written to the Bundle as a marker.
        if (imageProcessingTask != null) {
            imageProcessingState.imageProcessingTaskUuid = imageProcessingTask!!.uuid
            imageProcessingState.imageProcessingTask = imageProcessingTask
            outState.putString(IMAGE_PROCESSING_TASK, imageProcessingTask!!.uuid)
        }

        if (colorProcessingTask != null) {
            imageProcessingState.colorProcessingTaskUuid = colorProcessingTask!!.uuid
            imageProcessingState.colorProcessingTask = colorProcessingTask
            outState.putString(COLOR_PROCESSING_TASK, colorProcessingTask!!.uuid)
        }

        // A fresh random UUID is generated on every save. Only whether the key exists matters on
        // restore, and the bitmap itself travels through imageProcessingState.
        if (currentBitmap != null) {
            imageProcessingState.bitmapUuid = UUID.randomUUID().toString()
            imageProcessingState.bitmap = currentBitmap
            outState.putString(IMAGE, imageProcessingState.bitmapUuid)
        }
    }

    /**
     * Reopens the sheets dismissed in onSaveInstanceState before calling super.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if(savedInstanceState.getBoolean(NEW_COLOR_BOTTOM_SHEET_VISIBLE))
            openNewColorBottomSheet(false)
        if(savedInstanceState.getBoolean(NEW_IMAGE_BOTTOM_SHEET_VISIBLE))
            openNewImageBottomSheet()
        if(savedInstanceState.getBoolean(ALGORITHM_BOTTOM_SHEET_VISIBLE))
            modalBottomSheetNewColor?.showAlgorithmsBottomSheet()
        val state = savedInstanceState.getInt(NEW_COLOR_EXPANDED_STATE)
        modalBottomSheetNewColor?.setExpandedState(state)
        // The full-height layout is posted with zero delay so it runs on a later main-thread pass,
        // after the reopened sheet has been attached.
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            binding.mainView.postDelayed({
                modalBottomSheetNewColor?.setupFullHeight(false)
            }, 0)
        }
        // Reloads the edited palette from the view model, so isPaletteChanged and savePalette
        // compare against stored data after recreation.
        if (paletteId != null) {
            editedPalette = advancedViewModel.getPaletteForId(paletteId!!)
        }
        // Takes the parked task back and clears the holder, then reattaches this instance's
        // listener so a result that arrives later reaches the new activity.
        if (savedInstanceState.containsKey(IMAGE_PROCESSING_TASK)) {
            imageProcessingTask = imageProcessingState.imageProcessingTask
            imageProcessingState.imageProcessingTask = null
            imageProcessingState.imageProcessingTaskUuid = null
            if (imageProcessingTask != null) {
                imageProcessingTask!!.attachListener(imageLoadingListener)
            }
        }
        if (savedInstanceState.containsKey(COLOR_PROCESSING_TASK)) {
            colorProcessingTask = imageProcessingState.colorProcessingTask
            imageProcessingState.colorProcessingTask = null
            imageProcessingState.colorProcessingTaskUuid = null
            if (colorProcessingTask != null) {
                colorProcessingTask!!.attachListener(colorsLoadingListener)
            }
        }
        // Recomputes the image colors from the restored bitmap, because color results are not
        // carried over themselves.
        if (savedInstanceState.containsKey(IMAGE)) {
            currentBitmap = imageProcessingState.bitmap
            recreateColors()
            imageProcessingState.bitmap = null
            imageProcessingState.bitmapUuid = null
        }
        // Marks the image sheet as loading and refreshes its loading view after the tasks have
        // been reattached.
        modalBottomSheetNewImage?.loading = true
        modalBottomSheetNewImage?.refreshLoadingState()

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Undo. getPreviousPalette returns null when there is no earlier version, and the buttons are
     * refreshed either way. unmarkImages makes the restored version's images count as kept again
     * if a later edit had marked them for removal.
     */
    private fun setPreviousVersion() {
        val palette = advancedViewModel.getPreviousPalette()
        if (palette != null) {
            setupViewsFromPalette(palette)
            unmarkImages(palette)
        }
        updateHistoryButtons()
        logEvent("set_previous_version")
    }

    /**
     * Redo, the mirror of setPreviousVersion. Null means there is no newer version in the history.
     */
    private fun setNextVersion() {
        val palette = advancedViewModel.getNextPalette()
        if (palette != null) {
            setupViewsFromPalette(palette)
            unmarkImages(palette)
        }
        updateHistoryButtons()
        logEvent("set_next_version")
    }

    /**
     * Registers the launchers for a full image from the camera or the gallery. Both reset the
     * image settings to 5 colors in RGB before processing, and both open the image sheet right
     * away so it can show loading while the task runs.
     */
    private fun setupLaunchers() {
        cameraLauncher = (registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result!!.resultCode == RESULT_OK) {
                // currentPhotoPath is where the camera was asked to write the photo. When it is
                // null, a snackbar is shown and analytics records the case instead of processing.
                val photoPath = currentPhotoPath
                if (photoPath == null) {
                    analyticsService.logEvent("camera_image_not_saved", null)
                    val message = getString(pl.torvitec.colorharmony.R.string.something_went_wrong_text)
                    showSnackbar(message, Snackbar.LENGTH_SHORT)
                    return@registerForActivityResult
                }
                advancedViewModel.currentImageColorsQuantity.value = 5
                advancedViewModel.currentImageMode.value = Mode.RGB
                // The camera path hands a decoded Bitmap to newColorProcessingTask. The bitmap is
                // first scaled to at most MAX_IMAGE_SIZE on each side, then rotated according to
                // the photo file.
                imageProcessingTask = newColorProcessingTask
                imageProcessingTask?.attachListener(imageLoadingListener)
                imageProcessingTask?.execute(
                    ImageStoringHelper.getProperlyRotatedBitmap(
                        BitmapUtils.getScaledBitmap(
                            photoPath,
                            MAX_IMAGE_SIZE,
                            MAX_IMAGE_SIZE,
                            true
                        ),
                        photoPath
                    ),
                    advancedViewModel.currentImageColorsQuantity.value
                )
                openNewImageBottomSheet()
                logEvent("get_image_from_camera")
            }
        })
        // The gallery path hands the picked Uri to newImageProcessingTask. result.data!! assumes a
        // RESULT_OK intent always carries data.
        galleryLauncher = (registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result!!.resultCode == RESULT_OK) {
                advancedViewModel.currentImageColorsQuantity.value = 5
                advancedViewModel.currentImageMode.value = Mode.RGB
                imageProcessingTask = newImageProcessingTask
                imageProcessingTask?.attachListener(imageLoadingListener)
                imageProcessingTask?.execute(
                    result.data!!.data,
                    advancedViewModel.currentImageColorsQuantity
                )
                openNewImageBottomSheet()
                logEvent("get_image_from_gallery")
            }
        })
    }

    /**
     * Runs on every resume. It rereads the premium status, rebinds the adapter and layout manager,
     * attaches the drag helper and rebuilds the swipe helper.
     */
    override fun onResume() {
        super.onResume()
        premiumActive = billingService.isSubscriptionActive(SettingsActivity.premiumSku)
        recyclerView = findViewById<View>(R.id.color_samples) as RecyclerView
        recyclerView.adapter = paletteAdapter
        recyclerView.layoutManager = StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL)

        advancedViewModel.currentImages.observe(this) {
            if (it == null) return@observe
            imagesAdapter.notifyDataSetChanged()
            updateShareButton()
            showEmptyListEngageIfNeeded()
        }

        itemTouchHelper.attachToRecyclerView(recyclerView)
        setupSwipeActions()

        // An empty history means this is the first start, not a rotation. A new palette gets its
        // current state as the base version, while an edited palette is loaded from storage.
        if (advancedViewModel.history.value!!.isEmpty()) {
            if (paletteId == null) {
                advancedViewModel.addNextHistoryVersion(getPalette())
                initRandomPalette()
            } else {
                setupEditedPalette()
            }
        }
        updatePremiumEngage()
        updateSaveButton()

    }

    /**
     * Called after onCreate, so updateSaveButton can now find the save item and its action view.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_advanced_menu, menu)
        saveButton = menu.findItem(R.id.action_save)
        updateSaveButton()
        return true
    }

    /**
     * Asks for confirmation only when isPaletteChanged reports edits. Otherwise the activity
     * closes at once.
     */
    override fun onBackPressed() {
        if(isPaletteChanged()) {
            PaletteHelper.showCancelConfirmation(this) { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Updates for other products are ignored. View.post moves the UI refresh onto the main thread,
     * after recyclerView has been laid out.
     */
    override fun onSubscriptionPurchaseUpdate(isActive: Boolean, canSubscribe: Boolean, subscriptionDetails: Subscription) {
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            premiumActive = isActive
            recyclerView.post {
                updatePremiumEngage()
                updateSaveButton()
            }
        }
    }

    /**
     * Loads the palette with paletteId. Stored hex strings are turned back into colors, and images
     * without a mode fall back to RGB. The stored palette becomes the history base only if the
     * history is still empty.
     */
    override fun setupEditedPalette() {
        editedPalette = advancedViewModel.getPaletteForId(paletteId!!)
        if (editedPalette != null) {
            advancedViewModel.currentName.value = editedPalette!!.name
            advancedViewModel.addAdvancedColors(editedPalette!!.colors.map {
                AdvancedColor(
                    it.name,
                    colorFactory.buildFromHex(it.color), it.imageId,
                    it.modeEnum
                )
            }.toMutableList())
            advancedViewModel.currentImages.value = editedPalette!!.images.map {
                ImageDto(it.id, it.quantity, it.getModeEnum() ?: Mode.RGB)
            }
            if (advancedViewModel.history.value?.size == 0) {
                advancedViewModel.addNextHistoryVersion(editedPalette!!)
            }
        } else {
            initRandomPalette()
        }
    }

    /**
     * Bitmaps are persisted first, and the palette is written only inside the callback, which runs
     * only when the save work succeeds. A failed save shows an error and leaves the activity open.
     */
    override fun savePalette() {
        Log.d("SAVE", "palette saved")
        saveBitmaps {
            // A new palette gets a fresh id and is added to collectionId when one was given. An
            // edited palette keeps its stored id, and the media of images queued in imagesToRemove
            // is deleted.
            if (editedPalette == null) {
                val currentPalette = getPalette(true)
                val id: UUID = advancedViewModel.addPalette(currentPalette)
                if (collectionId != null) {
                    advancedViewModel.addPaletteToCollection(id, collectionId!!)
                }
                logSavePaletteEvent(currentPalette)
            } else {
                val currentPalette = getPalette(true)
                currentPalette.id = editedPalette!!.id
                advancedViewModel.updatePalette(currentPalette)
                advancedViewModel.imagesToRemove.value?.forEach { mediaService.removeMedia(it) }
                logSavePaletteEvent(currentPalette)
            }
            syncData()
            finish()
        }
    }

    /**
     * Reads the name from the view at position 0, the name row, by casting it to a LinearLayout
     * whose first child is the EditText. If that row is not laid out, the view is null. With
     * addDefaultPaletteName true, a null or blank name becomes harmonic_default_palette_name. With
     * false, null becomes "" and a blank name is returned as is.
     */
    private fun getPaletteName(addDefaultPaletteName: Boolean = true): String {
         val nameView =
        recyclerView.layoutManager?.findViewByPosition(0)?.let {
            (it as LinearLayout).getChildAt(0) as AppCompatEditText
        }

        return nameView?.let { it.text.toString() }
            .let {
                if (addDefaultPaletteName && it.isNullOrBlank()) {
                    getString(pl.torvitec.colorharmony.R.string.harmonic_default_palette_name)
                } else { it }
            } ?: ""
    }

    /**
     * Built without a default name, so an unnamed palette stays unnamed.
     */
    override val currentPalette: PaletteDto get() {
        return PaletteDto(getPalette(false))
    }

    /**
     * A new palette counts as changed once it has any image or color. An edited palette is
     * compared entry by entry through name-hex-imageId-mode strings for colors and id-quantity
     * strings for images, so a different order also counts as a change.
     */
    override fun isPaletteChanged(): Boolean {
        return if(editedPalette == null) {
            advancedViewModel.currentImages.value?.size ?: 0 > 0 || advancedViewModel.currentColors.value?.size ?: 0 > 0
        } else {
            val databaseColors = editedPalette!!.colors.map{"${it.name}-${it.color}-${it.imageId}-${it.modeEnum?.name}"}
            val colors = advancedViewModel.currentColors.value?.map {"${it.name}-${it.color.hex}-${it.imageId}-${it.mode?.name}"}
            val databaseImages = editedPalette!!.images.map { "${it.id}-${it.quantity}" }
            val images = advancedViewModel.currentImages.value?.map { "${it.id}-${it.quantity}" }
            !databaseColors.toTypedArray().contentEquals(colors?.toTypedArray())
                    || !databaseImages.toTypedArray().contentEquals(images?.toTypedArray())
        }
    }

    override fun getMainView(): View {
        return binding.mainView
    }

    override val colorSamplesView: RecyclerView get() {
        return binding.colorSamples
    }

    /**
     * This screen has no single color chooser or image view; colors and images live in the shared
     * list, so these base hooks return null.
     */
    override val colorChooserView: ColorChooserView? get() {
        return null
    }

    override fun getImageView(): ImageView? {
        return null
    }

    override val paletteNameView: EditText get() {
        return paletteNameAdapter.paletteName
    }

    /**
     * The action is repeated only when grantResults show the permission granted.
     * REQUEST_COLOR_CAPTURE reopens the color camera with the mode saved in lastMode.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if( AndroidUtils.isPermissionGranted(grantResults)) {
            when (requestCode) {
                SELECT_PICTURE_REQ -> selectImage()
                REQUEST_IMAGE_CAPTURE -> getImageFromCamera()
                REQUEST_COLOR_CAPTURE -> openCamera(lastMode)
            }
        }
    }

    /**
     * Handles results for requests started with startActivityForResult and these request codes.
     * SELECT_PICTURE_REQ processes the returned Uri, and REQUEST_IMAGE_CAPTURE processes the
     * Bitmap in the "data" extra. Both report to imageLoadingListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_REQ) {
                imageProcessingTask = newImageProcessingTask
                imageProcessingTask?.attachListener(imageLoadingListener)
                imageProcessingTask?.execute(
                    data!!.data,
                    advancedViewModel.currentImageColorsQuantity
                )
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                imageProcessingTask = newColorProcessingTask
                imageProcessingTask?.attachListener(imageLoadingListener)
                imageProcessingTask?.execute(
                    data!!.extras!!["data"] as Bitmap,
                    advancedViewModel.currentImageColorsQuantity.value
                )
            }
        }
    }

    /**
     * Called from the color rows. The drag callback allows only vertical moves and leaves swipes
     * to swipeTouchHelper.
     */
    fun startDragging(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    /**
     * Re-runs color extraction on currentBitmap with the current quantity. The result goes through
     * colorsLoadingListener to the image sheet, and the run is logged as change_colors_quantity
     * even when editImage or a restore triggered it.
     */
    fun recreateColors() {
        colorProcessingTask = newColorProcessingTask
        colorProcessingTask?.attachListener(colorsLoadingListener)
        colorProcessingTask?.execute(currentBitmap, advancedViewModel.currentImageColorsQuantity.value)
        val extra = Bundle()
        extra.putString("screen_name", screenName)
        analyticsService.logEvent("change_colors_quantity", extra)
    }

    private fun setupView(colors: List<AdvancedColor>) {
        samplesAdapter.submitColorsList(colors)
        updateShareButton()
    }

    /**
     * Sharing needs at least one color or one image. Null lists count as empty.
     */
    private fun updateShareButton() {
        binding.shareButton.isEnabled = advancedViewModel.currentColors.value?.isNotEmpty() == true || advancedViewModel.currentImages.value?.isNotEmpty() == true
    }

    /**
     * Adds a random RGB color at the end and selects it. With 3 colors the list grows to 4 and
     * index 3 is selected. If the list is null, index 0 is selected.
     */
    private fun addNewColor() {
        advancedViewModel.addColor(AdvancedColor("", getRandomColor(Mode.RGB), null, Mode.RGB))
        advancedViewModel.selectColor((advancedViewModel.currentColors.value?.size ?: 1) - 1)
        openNewColorBottomSheet(true)
        updateHistoryButtons()
        logEvent("add_new_color")
    }

    /**
     * Preselects the ANALOGOUS algorithm with its stored angle before opening the sheet, so angles
     * must already contain an entry for ANALOGOUS.
     */
    private fun editColor(position: Int) {
        advancedViewModel.selectColor(position)
        advancedViewModel.selectAlgorithm(
            AlgorithmSelection(
                Algorithm.ANALOGOUS,
                true
            ), advancedViewModel.angles.value!![Algorithm.ANALOGOUS]
        )
        openNewColorBottomSheet(true)
        logEvent("edit_color")
    }

    private fun onColorDetailsShow(colorDetailsDialog: BottomSheetDialog) {
        this.colorDetailsDialog = colorDetailsDialog
    }

    /**
     * A fresh instance is built each time the sheet is not added, so resetColorHistory takes
     * effect. showNow commits synchronously, so setExpandedState acts on a sheet that is already
     * attached.
     */
    private fun openNewColorBottomSheet(resetColorHistory: Boolean) {
        if (!modalBottomSheetNewColor!!.isAdded) {
            modalBottomSheetNewColor = ModalBottomSheetNewColorAdvanced.newInstance(this, advancedViewModel, resetColorHistory)
            modalBottomSheetNewColor!!.showNow(
                supportFragmentManager,
                "ModalBottomSheetNewColorAdvanced"
            )
            if (advancedViewModel.addingNewColor) {
                modalBottomSheetNewColor!!.setExpandedState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    /**
     * Reuses the single instance and shows it only when it is not already added, so repeated calls
     * from processing and editing do not stack sheets.
     */
    private fun openNewImageBottomSheet() {
        if (!modalBottomSheetNewImage!!.isAdded) {
            modalBottomSheetNewImage!!.showNow(
                supportFragmentManager,
                "ModalBottomSheetNewImageAdvanced"
            )
        }
    }

    /**
     * Removes by position in the color list, dismisses a details dialog that may show the removed
     * color, then records the new state as a history version.
     */
    private fun removeColor(position: Int) {
        advancedViewModel.removeColor(position)

        if (colorDetailsDialog != null && colorDetailsDialog!!.isShowing) {
            colorDetailsDialog!!.dismiss()
        }
        advancedViewModel.addNextHistoryVersion(getPalette())
        updateHistoryButtons()
        updateShareButton()
        logEvent("remove_color")
    }

    /**
     * Logs the color count as a string and the image count as an int, under the keys "quantity"
     * and "imagesQuantity".
     */
    override fun logSavePaletteEvent(palette: Palette) {
        val extra = Bundle()
        extra.putString("screen_name", screenName)
        extra.putString(
            "quantity",
            palette.colors.size.toString()
        )
        extra.putInt("imagesQuantity", palette.images.size)
        analyticsService.logEvent("save", extra)
    }

    fun logEvent(name: String) {
        val extra = Bundle()
        extra.putString("screen_name", screenName)
        analyticsService.logEvent(name, extra)
    }

    override val screenName: String get() {
        return "Advanced"
    }

    /**
     * Collects every resized bitmap that the view model does not report as marked for removal,
     * copies its path into saveBitmapsMap and passes the ids to SaveBitmapsWorker as a string
     * array. A modal dialog stays up until this request's WorkInfo reaches SUCCEEDED or FAILED.
     */
    fun saveBitmaps(callback: () -> Unit) {
        val paletteIds = mutableListOf<String>()
        for ((key, value) in advancedViewModel.resizedBitmaps.value!!) {
            if (!advancedViewModel.isImageMarkedForRemoval(key.toString())) {
                saveBitmapsMap[key] = value
                paletteIds.add(key.toString())
            }
        }
        val workManager = WorkManager.getInstance(this as Context)
        val data = Data.Builder()

        data.putStringArray("palette_ids", paletteIds.toTypedArray())

        val saveRequest = OneTimeWorkRequest.Builder(SaveBitmapsWorker::class.java)
            .setInputData(data.build())
            .build()

        // With REPLACE, a new save under the same unique name cancels any pending one. Only the
        // WorkInfo of this request is checked below, and the observer is removed once it finishes.
        workManager.beginUniqueWork("SAVE_BITMAP", ExistingWorkPolicy.REPLACE, saveRequest).enqueue()
        val dialog = showSaveBitmapDialog()
        val workInfos = workManager.getWorkInfosForUniqueWorkLiveData("SAVE_BITMAP")
        workInfos.observe(this, object : Observer<List<WorkInfo>> {
            override fun onChanged(value: List<WorkInfo>) {
                // Unique work can list other requests, so anything that is not this request is
                // ignored.
                val info = value.firstOrNull { it.id == saveRequest.id } ?: return
                if (info.state == WorkInfo.State.SUCCEEDED) {
                    workInfos.removeObserver(this)
                    dialog.dismiss()
                    callback()
                } else if (info.state == WorkInfo.State.FAILED) {
                    workInfos.removeObserver(this)
                    dialog.dismiss()
                    showSomethingWentWrongDialog()
                }
            }
        })
    }

    /**
     * Mirrors the history position: undo is enabled when an earlier version exists, redo when a
     * later one does.
     */
    fun updateHistoryButtons() {
        binding.undoButton.isEnabled = advancedViewModel.isPreviousAvailable()
        binding.redoButton.isEnabled = advancedViewModel.isNextAvailable()
    }

    private fun updatePremiumEngage() {
        binding.emptyListPremiumEngage.visibility = if (premiumActive) View.GONE else View.VISIBLE
    }

    /**
     * Saving is enabled only with at least one color. When the save item is shown as an
     * ActionMenuItemView, its text color also reflects premium status.
     */
    private fun updateSaveButton() {
        saveButton?.let {
            it.isEnabled = advancedViewModel.currentColors.value?.size!! > 0
        }

        val actionView: View? = findViewById(R.id.action_save)
        if (actionView is ActionMenuItemView) {
            if (premiumActive) {
                actionView.setTextColor((getColor(R.color.secondary)))
            } else {
                actionView.setTextColor((getColor(R.color.colorAccent)))
            }
        }
    }

    /**
     * Builds a Palette from the current state with a new random id on each call. savePalette
     * overwrites that id for an edited palette. Null color names become "", and the mode is always
     * RGB with type ADVANCED.
     */
    fun getPalette(addDefaultPaletteName: Boolean = false): Palette {
        val id = UUID.randomUUID()
        val name: String = getPaletteName(addDefaultPaletteName)
        val namedColorsList: List<NamedColorDatabaseObj> =
            advancedViewModel.currentColors.value!! .map {
                NamedColorDatabaseObj(
                    it.color.hex,
                    it.name ?: "",
                    it.imageId,
                    it.mode)
            }

        val favourites = favourites
        val mode = Mode.RGB
        val paletteType = PaletteType.ADVANCED
        return Palette(
            id, name, namedColorsList, favourites, mode, paletteType, null, null,
            advancedViewModel.currentImages.value!!.map {
                Image(id = it.id, quantity = it.quantity, mode = it.mode)
            }
        )
    }

    /**
     * Replaces the name, colors and images in the view model, then does a full refresh of both
     * adapters, because the whole palette may differ.
     */
    private fun setupViewsFromPalette(palette: PaletteDto){
        advancedViewModel.currentName.value = palette.name
        advancedViewModel.overwriteColors(palette.colors.map {
            AdvancedColor(it.name, colorFactory.buildFromHex(it.color), it.imageId, it.mode)
        })
        advancedViewModel.overwriteImages(palette.images)
        samplesAdapter.notifyDataSetChanged()
        imagesAdapter.notifyDataSetChanged()
    }

    /**
     * Wraps the Palette in a PaletteDto so both kinds of input share one path.
     */
    private fun setupViewsFromPalette(palette: Palette){
        setupViewsFromPalette(PaletteDto(palette))
    }

    /**
     * Iterates over a copy of the image list. The "palettePreview_" key matches the one
     * removeImage marks, so undo or redo brings those images back.
     */
    private fun unmarkImages(palette: Palette){
        ArrayList(palette.images).forEach{
            advancedViewModel.unmarkImageForRemoval("palettePreview_${it.id}")
        }
    }

    /**
     * When requestPermission returns false, no camera is started here. onRequestPermissionsResult
     * calls this again with lastMode once the permission is granted. The intent carries the
     * selected color index and mode, and the result sends them back.
     */
    fun openCamera(mode: Mode) {
        lastMode = mode
        if(!AndroidUtils.requestPermission(
                this as Activity,
                CAMERA,
                REQUEST_COLOR_CAPTURE,
                R.string.permission_camera_explanation
            )
        )
            return
        val intent = Intent(this as Context, BasicCameraActivity::class.java).apply {
            putExtra("color_position", advancedViewModel.selectedColorIndex())
            putExtra("mode", mode)
        }
        colorCameraLauncher?.launch(intent)
    }

    /**
     * Replaces only the color value at the returned position and keeps the selected color's name,
     * image id and mode. Missing extras default to color 0 and position 0. The sheet refresh is
     * posted so it runs after the view model update.
     */
    private fun updateColorFromCamera(data: Intent?) {
        logPickCameraColorEvent()
        val color = colorFactory.buildFromColor(data!!.getIntExtra("color", 0))
        val position = data.getIntExtra("color_position", 0)
        val currentlySelectedColor = advancedViewModel.currentlySelectedColor
        advancedViewModel.updateColor(AdvancedColor(currentlySelectedColor?.name, color,
            currentlySelectedColor?.imageId, currentlySelectedColor?.mode), position)
        recyclerView.post {
            modalBottomSheetNewColor?.updateColor()
        }
        logEvent("get_color_from_camera")
    }

    /**
     * Sets up swipe-left to delete a color. Image rows return 0 swipe directions, and swipe-right
     * does nothing. The old helper is detached before a new one is attached, so repeated onResume
     * calls do not stack helpers.
     */
    private  fun setupSwipeActions() {
        val swipeGesture = object : AbstractSwipeGestureCallback(true, false) {
            override fun decorate(builder: RecyclerViewSwipeDecorator.Builder, viewHolder: RecyclerView.ViewHolder) {
                val padding = resources.getDimensionPixelSize(R.dimen.card_padding)
                val padding2 = resources.getDimensionPixelSize(R.dimen.preview_color_sample_vertical_margin)
                val corner = resources.getDimensionPixelSize(R.dimen.corner_radius)
                builder.addSwipeLeftBackgroundColor(ContextCompat.getColor(this@AdvancedActivity, R.color.red))
                    .addCornerRadius(Gravity.NO_GRAVITY, corner)
                    .addPadding(Gravity.NO_GRAVITY, padding2.toFloat(), padding, padding2.toFloat())
                    .addSwipeLeftOverflow(Gravity.NO_GRAVITY, padding + corner)
                    .addSwipeLeftActionIcon(R.drawable.ic_delete_action)
                    .setIconHorizontalMargin(Gravity.NO_GRAVITY, resources.getDimensionPixelSize(R.dimen.swipe_icon_margin))
            }
            // bindingAdapterPosition is relative to the adapter that bound the row, so it is an
            // index into the color list, not into the concatenated list.
            override fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder) {
                advancedViewModel.removeColor(viewHolder.bindingAdapterPosition)
                if (colorDetailsDialog != null && colorDetailsDialog!!.isShowing) {
                    colorDetailsDialog!!.dismiss()
                }
                advancedViewModel.addNextHistoryVersion(getPalette())
                updateHistoryButtons()
                updateShareButton()
            }

            override fun onSwipedRight(viewHolder: RecyclerView.ViewHolder) { }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (viewHolder.bindingAdapter is AdvancedImagesAdapter) {
                    0
                } else {
                    super.getSwipeDirs(recyclerView, viewHolder)
                }
            }
        }
        swipeTouchHelper?.attachToRecyclerView(null)
        swipeTouchHelper = EnhancedItemTouchHelper(swipeGesture)
        swipeTouchHelper?.attachToRecyclerView(recyclerView)
    }

    /**
     * Kept so that setupSwipeActions can detach the previous helper before attaching a new one.
     */
    private var swipeTouchHelper: EnhancedItemTouchHelper? = null

    private lateinit var binding: ActivityAdvancedBinding
    /**
     * Left empty: a new advanced palette starts with no colors instead of a random set.
     */
    override fun initRandomPalette() {}

    lateinit var imagesAdapter: AdvancedImagesAdapter
    private lateinit var samplesAdapter: AdvancedColorSamplesAdapter
    private lateinit var paletteAdapter: ConcatAdapter
    private lateinit var paletteNameAdapter: PaletteNameAdapter

    /**
     * Stores the chosen image id in currentImageId so the remove dialog and removeImage act on it.
     * Only the first menu entry has an action.
     */
    private fun openImageContextMenu(position: Int): Boolean {
        advancedViewModel.currentImageId.value = advancedViewModel.currentImages.value?.get(position)?.id
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.image_content_description)
            .setItems(R.array.advanced_image_items) { _, index ->
                if (index == 0) {
                    showRemoveColorsDialog()
                }
            }
            .show()
        return true
    }

    /**
     * "Keep" removes the image but keeps its colors, "remove" also deletes the colors linked to
     * it, and every button clears currentImageId afterwards.
     */
    fun showRemoveColorsDialog() {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.advanced_remove_colors_message))
            .setPositiveButton(getString(R.string.color_keep)) { _, _ ->
                removeImage(false)
                advancedViewModel.currentImageId.value = null

            }
            .setNegativeButton(getString(R.string.color_remove)) { _, _ ->
                removeImage(true)
                advancedViewModel.currentImageId.value = null

            }
            .setNeutralButton(getString(R.string.cancel)) { _, _ ->
                advancedViewModel.currentImageId.value = null
            }
            .create().show()
    }

    /**
     * The stored media is only marked for removal, so undo can unmark it. The linked colors are
     * either removed or unlinked by clearing their image id. The result is recorded as a history
     * version, and the image sheet is closed if open.
     */
    fun removeImage(removeColors: Boolean) {
        advancedViewModel.markImageForRemoval("palettePreview_${advancedViewModel.currentImageId.value}")
        if (removeColors) {
            advancedViewModel.removeColorsConnectedToImage(advancedViewModel.currentImageId.value!!)
        } else {
            advancedViewModel.clearImageId(advancedViewModel.currentImageId.value!!)
        }
        advancedViewModel.removeCurrentImage()
        advancedViewModel.addNextHistoryVersion(getPalette())
        if (modalBottomSheetNewImage?.isVisible == true) {
            modalBottomSheetNewImage?.dismiss()
        }
        updateHistoryButtons()
        logEvent("remove_image")
    }

    /**
     * Loads the image's id, quantity and mode into the view model. The bitmap comes from stored
     * media first and falls back to the temp file in resizedBitmaps for images not yet saved. If
     * neither exists, only a snackbar is shown.
     */
    private fun editImage(position: Int) {
        advancedViewModel.currentImages.value?.get(position)?.let {
            advancedViewModel.currentImageId.value = it.id
            advancedViewModel.currentImageColorsQuantity.value = it.quantity
            advancedViewModel.currentImageMode.value = it.mode

            currentBitmap = mediaService.getMedia("palettePreview_${it.id}") as Bitmap? ?:
                BitmapFactory.decodeFile(advancedViewModel.resizedBitmaps.value?.get(it.id))

            if (currentBitmap == null) {
                showSnackbar(getString(R.string.something_went_wrong_text), Snackbar.LENGTH_SHORT)
            }
            else {
                recreateColors()
                openNewImageBottomSheet()

                logEvent("edit_image")
            }
        }
    }

    /**
     * Supplies the first image's bitmap, looked up the same way as in editImage, and returns null
     * when there are no images.
     */
    override val image: Bitmap? get() {
        return advancedViewModel.currentImages.value?.takeIf { it.isNotEmpty() }?.let {
            mediaService.getMedia("palettePreview_${it[0].id}") as Bitmap? ?: BitmapFactory.decodeFile(advancedViewModel.resizedBitmaps.value?.get(it[0].id))
        }
    }

    /**
     * The engage view replaces the list only when both colors and images are known to be empty. A
     * null list keeps the list visible.
     */
    private fun showEmptyListEngageIfNeeded() {
        if (advancedViewModel.currentColors.value?.isEmpty() == true &&
            (advancedViewModel.currentImages.value?.isEmpty() == true)) {
            binding.emptyListEngage.visibility = View.VISIBLE
            binding.colorSamples.visibility = View.GONE
        } else {
            binding.emptyListEngage.visibility = View.GONE
            binding.colorSamples.visibility = View.VISIBLE
        }
    }

    /**
     * Clears imageProcessingTask first, so onSaveInstanceState does not park a finished task. A
     * result with a bitmap gets a new UUID as the current image id. A null result is only logged.
     */
    private val imageLoadingListener =
        object : ImageProcessingListener {
            override fun preProcessing() {}

            override fun postProcessing(result : DominantColorImage?) {
                imageProcessingTask = null
                if (result != null) {
                    if(result.bitmap != null){
                        val imageId: UUID = UUID.randomUUID()
                        advancedViewModel.currentImageId.value = imageId
                        currentBitmap = result.bitmap
                        // The temp file is recorded for the image list and for SaveBitmapsWorker on save.
                        saveBitmapToTempFile(imageId, result.bitmap!!) { id, path ->
                            advancedViewModel.resizedBitmaps.value?.put(id, path)
                            modalBottomSheetNewImage?.setResult(result, true)
                        }
                    }
                }
                else {
                    analyticsService.logEvent("null_image_processing_result", null)
                }
            }
        }

    /**
     * Passes recomputed colors to the image sheet with false, unlike imageLoadingListener, and
     * drops the finished task reference.
     */
    private val colorsLoadingListener =
        object : ImageProcessingListener {
            override fun preProcessing() {}

            override fun postProcessing(result: DominantColorImage?) {
                modalBottomSheetNewImage?.setResult(result,false)
                colorProcessingTask = null
            }
        }

    /**
     * Created on first use, which happens in onResume when it is attached to the list.
     */
    private val itemTouchHelper by lazy {
        // Drag-only callback, dragging is started manually through startDragging
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Moves are only allowed between two color rows. Both positions are relative to
                // samplesAdapter, and the move is reported with notifyItemMoved.
                if (viewHolder.bindingAdapter !is AdvancedColorSamplesAdapter || target.bindingAdapter !is AdvancedColorSamplesAdapter) {
                    return false
                }
                samplesAdapter.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }
        ItemTouchHelper(simpleItemTouchCallback)
    }

    /**
     * Returns null because the samples adapter is built directly in onCreate.
     */
    override fun createColorSamplesAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>? {
        return null
    }

    override fun setupColorChooserListeners() {}

    /**
     * The same root view as getMainView, returned here typed as a ConstraintLayout.
     */
    override val mainConstraintView: ConstraintLayout get() {
        return binding.mainView
    }

    /**
     * Persists temp images as stored media. Each id in "palette_ids" is looked up in
     * saveBitmapsMap, and its file is decoded and saved under "palettePreview_<id>", the key that
     * editImage and image look up, after which the entry is dropped. Ids with no path or an
     * undecodable file are skipped. All of this happens inside startWork before it returns a
     * future already completed with success.
     */
    class SaveBitmapsWorker(override val context: Context, params: WorkerParameters): ListenableWorker(context, params), AndroidContextAware {
        private val mediaService: MediaService by Delegates.instances()
        private val saveBitmapsMap: HashMap<UUID, String> by Delegates.instances()
        override fun startWork(): ListenableFuture<Result> {
            val paletteIds = inputData.getStringArray("palette_ids")
            paletteIds?.forEach {
                val uuid = UUID.fromString(it)
                val bitmap = BitmapFactory.decodeFile(saveBitmapsMap[uuid])
                if (bitmap != null) {
                    mediaService.saveMedia(bitmap, "palettePreview_$it")
                    saveBitmapsMap.remove(uuid)
                }
            }
            return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Result> ->
                completer.set(Result.success())
            }
        }
    }

    /**
     * Intent extra keys that onCreate reads when another screen passes in a palette, optionally
     * with one image's id and file path.
     */
    companion object {
        val CURRENT_PALETTE = "CURRENT_PALETTE"
        val IMAGE_ID = "IMAGE_ID"
        val FILE_PATH = "FILE_PATH"
    }
}
