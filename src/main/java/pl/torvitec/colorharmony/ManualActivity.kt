/*
 * Implements the manual palette editor, where the user builds a palette one color at a time, edits
 * the selected color with the color chooser, samples colors from the camera, and drags colors to
 * reorder them or drops them on a trash icon to delete them. Most state lives in ManualViewModel
 * LiveData: the color list, the selected index, the reorder flag and a "moving silently" flag. The
 * observers registered in onCreate rebuild the strip through setupView whenever that state
 * changes, except during a drag. The strip is a ConcatAdapter with the edit adapter at index 0 and
 * the add tile at index 1. onResume seeds an empty list with random colors or with a stored
 * palette, and savePalette adds or updates the palette, syncs, then finishes.
 */
package pl.torvitec.colorharmony

import android.Manifest
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID
import kotlin.math.roundToInt
import pl.torvitec.billing.listeners.TorvitecPurchaseUpdateListener
import pl.torvitec.billing.purchases.InAppProductPurchase
import pl.torvitec.billing.purchases.Subscription
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.enumerations.PaletteType
import pl.torvitec.colorharmony.colors.utils.ColorSampleUtil
import pl.torvitec.colorharmony.data.NamedColorDatabaseObj
import pl.torvitec.colorharmony.data.Palette
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.databinding.ActivityManualBinding
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.activities.BasicColorActivity
import pl.torvitec.colorharmony.ui.common.activities.CenterSmoothScroller
import pl.torvitec.colorharmony.ui.common.helpers.PaletteHelper
import pl.torvitec.colorharmony.ui.common.views.ShareBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView
import pl.torvitec.colorharmony.ui.manual.AddNewColorAdapter
import pl.torvitec.colorharmony.ui.manual.ManualViewModel
import pl.torvitec.colorharmony.ui.manual.ManualViewModelFactory
import pl.torvitec.core.utils.AndroidUtils

/**
 * Besides the editor, it listens for billing updates so the convert-to-advanced menu item follows
 * the premium subscription state.
 */
class ManualActivity : BasicColorActivity(), TorvitecPurchaseUpdateListener {

    companion object {
        /**
         * Used as the permission request code for the camera. onRequestPermissionsResult matches
         * it to retry openCamera once the permission is granted.
         */
        private const val REQUEST_IMAGE_CAPTURE = 3
        /**
         * Number of random colors used when the current list is null or empty.
         */
        private const val DEFAULT_COLOR_COUNT = 4
    }

    /**
     * Assigned first in onCreate. The view getters below and every listener read it, so any access
     * before onCreate throws.
     */
    lateinit var binding: ActivityManualBinding

    /**
     * Scoped to the activity through viewModels, so colors, selection and the reorder flag outlive
     * configuration changes that recreate the activity.
     */
    internal val manualViewModel: ManualViewModel by viewModels { ManualViewModelFactory(this, 0) }

    /**
     * Built on first use, which is setReorderMode. It is attached to the strip only while reorder
     * mode is on and detached with attachToRecyclerView(null) when it ends.
     */
    private val itemTouchHelper: ItemTouchHelper by lazy {
        // Drag is allowed in all four directions. Swipe flags are 0, so swiping never triggers and
        // onSwiped stays empty.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END,
            0
        ) {

            // The arguments named dX/dY actually carry an on-screen point, and the bounds check is
            // inclusive. Example: a 120×120 trash at screen (100, 1800) accepts x 100..220 and y
            // 1800..1920.
            var callback: Callback = object : Callback {
                override fun isInDeleteArea(dX: Int, dY: Int): Boolean {
                    val trashCoordinates = IntArray(2)
                    binding.trashContainer.getLocationOnScreen(trashCoordinates)
                    val trashX = trashCoordinates[0]
                    val trashY = trashCoordinates[1]
                    val width = binding.trashContainer.measuredWidth
                    val height = binding.trashContainer.measuredHeight
                    return dX in trashX..(trashX + width) && dY in trashY..(trashY + height)
                }
            }

            // Track a pending move. onMove stores the dragged item's new position in from, and
            // both are reset to null after a removal and in clearView.
            var from: Int? = null
            var to: Int? = null
            // Makes sure one drop over the trash removes only one color, since onChildDraw keeps
            // firing during the release animation. It is reset in onSelectedChanged at the start
            // and end of each drag.
            private var removeItem: Boolean = false

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // The hit test uses the item's top-left corner on screen, not the finger position,
                // so the corner must be over the trash.
                val coordinates = IntArray(2)
                viewHolder.itemView.getLocationOnScreen(coordinates)
                if (callback.isInDeleteArea(coordinates[0], coordinates[1]) && !removeItem) {
                    // isCurrentlyActive is false once the finger is lifted, so deletion happens on
                    // release over the trash. While the item is still held, the trash only turns
                    // red as feedback.
                    if (!isCurrentlyActive) {
                        // Dropped over the trash: remove the dragged color
                        removeItem = true
                        // The silent flag is cleared before removing, so the color-list observer
                        // redraws the strip to reflect the removal.
                        manualViewModel.isMovingSilently().value = false
                        removeColor(viewHolder.bindingAdapterPosition)
                        recyclerView.adapter!!.notifyItemRemoved(viewHolder.bindingAdapterPosition)
                        from = null
                        to = null
                        binding.trashContainer.setColorFilter(resources.getColor(R.color.text_color))
                        // Returning here skips applying the drag offset to the item that was just
                        // removed.
                        return
                    } else {
                        binding.trashContainer.setColorFilter(getResources().getColor(R.color.red))
                    }
                } else {
                    // Restores the normal trash tint whenever the item's corner is outside the
                    // trash or the removal already happened.
                    binding.trashContainer.setColorFilter(resources.getColor(R.color.text_color))
                }

                // The drag offset is applied by hand instead of calling the super implementation.
                viewHolder.itemView.translationY = dY
                viewHolder.itemView.translationX = dX
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Depends on the ConcatAdapter order described on createColorSamplesAdapter.
                // Because the edit adapter comes first, the holder positions equal the color
                // indices.
                val adapter = recyclerView.adapter!! as ConcatAdapter
                val actualAdapter = adapter.adapters[0] as ColorSamplePaletteEditAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                println("FROM = $from")
                println("TO = $to")
                // The model is updated while the silent flag is set, so its observers skip
                // setupView. Only notifyItemMoved animates the swap without rebuilding the adapter
                // under the touch helper.
                manualViewModel.moveColor(from, to)
                actualAdapter.notifyItemMoved(from, to)
                // The dragged holder stays enlarged by 10 percent, while the target returns to
                // normal size and gets its padding recomputed for its new index.
                updateSizeWithPadding(viewHolder, true)
                updateSizeWithPadding(target, false)
                this.from = to
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // Called with ACTION_STATE_DRAG when a long-press starts a drag, and again with an
            // idle state and a null holder when it ends. The removal guard is reset both times.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                removeItem = false
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // Setting the silent flag here suppresses setupView in the onCreate observers
                    // for the whole drag.
                    manualViewModel.isMovingSilently().value = true
                    viewHolder?.itemView?.alpha = 0.5f
                    viewHolder?.itemView?.setBackgroundColor(
                        resources.getColor(android.R.color.transparent)
                    )
                    // The width depends on the item's position and the last index (size − 1), with
                    // 1 used when the holder is null. The height uses the fixed arguments 1 and
                    // 10, as in updateSizeWithPadding.
                    val width = Math.round(
                        ColorSampleUtil.getColorSampleSizeWithPadding(
                            this@ManualActivity,
                            viewHolder?.absoluteAdapterPosition ?: 1,
                            (manualViewModel.getCurrentColors().value?.size ?: 0) - 1
                        )
                    )
                    val height = Math.round(
                        ColorSampleUtil.getColorSampleSizeWithPadding(
                            this@ManualActivity,
                            1,
                            10
                        )
                    )
                    val layoutParams = viewHolder?.itemView?.layoutParams
                    // Enlarges the lifted item by 10 percent in integer math. Example: 200 px
                    // becomes 220, and 95 px becomes 1045 / 10 = 104.
                    layoutParams!!.width = width * 11 / 10
                    layoutParams.height = height * 11 / 10
                    viewHolder!!.itemView.layoutParams = layoutParams
                }
            }

            // Runs when a drag ends, including after a drop on the trash. It restores alpha and
            // size and lifts the silent flag so later list changes redraw the strip again.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                manualViewModel.isMovingSilently().value = false
                viewHolder.itemView.alpha = 1.0f
                viewHolder.itemView.setBackgroundColor(
                    resources.getColor(android.R.color.transparent)
                )
                // A second moveColor runs only when both positions are recorded and differ, and
                // never for an item that was removed.
                if (from != null && to != null && from != to) {
                    if (!removeItem) {
                        manualViewModel.moveColor(from!!, to!!)
                    }
                    from = null
                    to = null
                }
                updateSizeWithPadding(viewHolder, false)
            }

            // Recomputes one item's size and padding from its position. With moving true, both
            // dimensions grow by 11/10. The padding is half the sample padding, doubled on the
            // outer side of the first and the last color. Example: a sample padding of 24 gives
            // 12, so the first item gets (24, 12, 12, 12).
            fun updateSizeWithPadding(viewHolder: RecyclerView.ViewHolder, moving: Boolean) {
                val width = ColorSampleUtil.getColorSampleSizeWithPadding(
                    this@ManualActivity,
                    viewHolder.absoluteAdapterPosition,
                    (manualViewModel.getCurrentColors().value?.size ?: 0) - 1
                ).roundToInt()
                val height = ColorSampleUtil.getColorSampleSizeWithPadding(
                    this@ManualActivity,
                    1,
                    10
                ).roundToInt()
                val layoutParams = viewHolder.itemView.layoutParams
                if (moving) {
                    layoutParams.width = width * 11 / 10
                    layoutParams.height = height * 11 / 10
                } else {
                    layoutParams.width = width
                    layoutParams.height = height
                }
                viewHolder.itemView.layoutParams = layoutParams
                val padding = (ColorSampleUtil.getColorSamplePadding(this@ManualActivity) / 2).roundToInt()
                if (viewHolder.absoluteAdapterPosition == 0) {
                    viewHolder.itemView.setPadding(
                        2 * padding,
                        padding,
                        padding,
                        padding
                    )
                } else if (viewHolder.absoluteAdapterPosition == (manualViewModel.getCurrentColors().value?.size ?: 0) - 1) {
                    viewHolder.itemView.setPadding(
                        padding,
                        padding,
                        2 * padding,
                        padding
                    )
                } else {
                    viewHolder.itemView.setPadding(
                        padding,
                        padding,
                        padding,
                        padding
                    )
                }
            }
        }

        // The lazy delegate keeps this single helper and callback for the activity's lifetime, so
        // from, to and removeItem carry over between drags.
        ItemTouchHelper(simpleItemTouchCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binding must exist before the setup calls, because they wire listeners on its views.
        binding = ActivityManualBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupColorChooserListeners()
        setupColorSamples()
        setupPaletteNameListener()

        // Redraws the strip whenever the color list changes, unless a drag is in progress. The
        // selection passed in comes from selectedColorUnlessReordering.
        manualViewModel.getCurrentColors().observe(this) {
            if (it != null) {
                if (manualViewModel.isMovingSilently().value != true) {
                    setupView(
                        it,
                        binding.colorChooser.getMode(),
                        manualViewModel.selectedColorUnlessReordering(),
                        manualViewModel.getReorderActive().value == true
                    )
                }
            }
        }
        // Negative indices are ignored. A valid one redraws the strip and also loads that color
        // into the chooser.
        manualViewModel.selectedColor.observe(this) {
            if (it != null && it >= 0) {
                if (manualViewModel.isMovingSilently().value != true) {
                    setupView(
                        manualViewModel.getCurrentColors().value!!,
                        binding.colorChooser.getMode(),
                        manualViewModel.selectedColorUnlessReordering(),
                        manualViewModel.getReorderActive().value == true
                    )
                    // Bounds guard: with 3 colors, a selected index of 3 is skipped instead of
                    // throwing.
                    if (manualViewModel.getCurrentColors().value!!.size > manualViewModel.selectedColor.value!!) {
                        binding.colorChooser.setColor(
                            manualViewModel.getCurrentColors().value!![manualViewModel.selectedColor.value!!], true
                        )
                    }
                }
            }
        }

        // Unlike the other two observers, this one redraws even during a silent move, so switching
        // the mode always refreshes the strip.
        manualViewModel.getReorderActive().observe(this) {
            setupView(
                manualViewModel.getCurrentColors().value!!,
                binding.colorChooser.getMode(),
                manualViewModel.selectedColorUnlessReordering(),
                it
            )
        }

        // The button toggles the mode. The reorder flag is expected to be non-null here.
        binding.reorderButton.setOnClickListener {
            setReorderMode(!manualViewModel.getReorderActive().value!!)
        }
        binding.cameraButton.setOnClickListener {
            openCamera()
        }
        binding.randomButton.setOnClickListener {
            initRandomPalette()
        }
        binding.shareButton.setOnClickListener {
            // Show the share sheet only if it isn't already shown
            val shareSheet = supportFragmentManager.fragments.lastOrNull { it.tag == "ShareBottomSheet" }
            if (shareSheet == null || !shareSheet.isAdded) {
                ShareBottomSheet().showNow(this@ManualActivity.supportFragmentManager, "ShareBottomSheet")
            }
        }

        // registerForActivityResult must be called before the activity is started, which is why it
        // runs in onCreate rather than in openCamera.
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Cancelled or failed camera results leave the palette unchanged.
            if (it.resultCode == RESULT_OK) {
                updateColorFromCamera(it.data)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The palette is seeded only when the list is empty. Returning from the camera, or
        // resuming with view model state, keeps the existing colors.
        if (manualViewModel.getCurrentColors().value!!.isEmpty()) {
            if (paletteId == null) {
                initRandomPalette()
            } else {
                setupEditedPalette()
            }
        }
    }

    /**
     * Back first leaves reorder mode. Otherwise it asks for confirmation only when
     * isPaletteChanged reports unsaved changes.
     */
    override fun onBackPressed() {
        if (manualViewModel.getReorderActive().value == true) {
            setReorderMode(false)
        } else {
            if (isPaletteChanged()) {
                PaletteHelper.showCancelConfirmation(this) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The reorder flag survives in the view model, but the views it toggles do not, so
        // setReorderMode reapplies visibility, titles and the touch helper. editedPalette is
        // fetched again by id.
        if (mode != null) {
            binding.colorChooser.setMode(mode)
        }
        setReorderMode(manualViewModel.getReorderActive().value!!)
        if (paletteId != null) {
            editedPalette = manualViewModel.getPaletteForId(paletteId!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_manual_menu, menu)
        // Menu items are cached so setReorderMode and billing callbacks can change them later.
        // They stay null until the menu is created, hence the safe calls elsewhere.
        saveDoneButton = menu.findItem(R.id.action_save)
        convertToAdvancedButton = menu.findItem(R.id.action_convert_to_advanced)
        // The convert action is shown only while the premium subscription is active.
        convertToAdvancedButton?.isVisible = billingService.isSubscriptionActive(SettingsActivity.premiumSku)
        if (manualViewModel.getReorderActive().value == true) {
            saveDoneButton?.title = getString(R.string.done)
        } else {
            saveDoneButton?.title = getString(R.string.save)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                // In reorder mode the save item is labelled Done, and it only leaves reorder mode
                // without saving.
                if (manualViewModel.getReorderActive().value!!) {
                    setReorderMode(!manualViewModel.getReorderActive().value!!)
                } else {
                    savePalette()
                }
                true
            }
            R.id.action_convert_to_advanced -> {
                convertToAdvanced()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Replaces every color with a random one while keeping the count. Example: 5 colors give 5 new
     * ones, and an empty or null list gives 4. Null results from getRandomColor are skipped, so
     * the new list can be shorter. The chooser then shows the color at the current selected index.
     */
    override fun initRandomPalette() {
        val size = manualViewModel.getCurrentColors().value?.size ?: DEFAULT_COLOR_COUNT
        val colorSize = if (size == 0) DEFAULT_COLOR_COUNT else size
        manualViewModel.removeColors()
        val colors = ArrayList<Color>(DEFAULT_COLOR_COUNT)
        repeat(colorSize) {
            val color = getRandomColor(binding.colorChooser.getMode())
            if (color != null) {
                colors.add(color)
            }
        }
        manualViewModel.addColors(colors)
        binding.colorChooser.setColor(colors[manualViewModel.selectedColor.value!!], true)
    }

    /**
     * Requires paletteId to be set. An unknown id falls back to random colors. An empty stored
     * palette disables share, camera and random until addNewColor enables them again.
     */
    override fun setupEditedPalette() {
        editedPalette = manualViewModel.getPaletteForId(paletteId!!)
        if (editedPalette != null) {
            binding.paletteName.setText(editedPalette!!.name)
            binding.colorChooser.setMode(editedPalette!!.modeEnum)
            manualViewModel.addColors(editedPalette!!.colors.map { colorFactory.buildFromHex(it.color) })
            if (editedPalette!!.colors.size > 0) {
                binding.colorChooser.setColor(colorFactory.buildFromHex(editedPalette!!.colors[manualViewModel.selectedColor.value!!]?.color), true)
            } else {
                binding.shareButton.isEnabled = false
                binding.cameraButton.isEnabled = false
                binding.randomButton.isEnabled = false
            }
        } else {
            initRandomPalette()
        }
    }

    /**
     * Order matters: index 0 is the edit adapter and index 1 is the add tile.
     * colorSamplesEditAdapter, getAddNewColorAdapter and onMove rely on it.
     */
    override fun createColorSamplesAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> =
        ConcatAdapter(
            ColorSamplePaletteEditAdapter(
                activity = this,
                selectedItem = manualViewModel.selectedColorUnlessReordering(),
                mode = binding.colorChooser.getMode(),
                canRemove = true,
                canReorder = true,
                canSelect = false,
                { position ->
                    removeColor(position)
                    // removeColor refills an emptied list with one random color before the removal
                    // is signalled.
                    colorSamples?.adapter?.notifyItemRemoved(position)
                },
                { setReorderMode(true) },
                null,
                onClick = { position -> selectColor(position, false) }
            ),
            AddNewColorAdapter(
                reorderActive = manualViewModel.getReorderActive().value!!,
                { addNewColor() }
            )
        )

    /**
     * Builds a snapshot of the on-screen palette. Each read gets a fresh random id, favourite
     * false, empty color names and the chooser's current mode.
     */
    override val currentPalette: PaletteDto get() {
        val colors = manualViewModel.getCurrentColors().value!!.map { it.hex }
        val id = UUID.randomUUID()
        val name = paletteName
        val namedColors: MutableList<NamedColorDatabaseObj> = ArrayList(colors.size)
        for (colorHex in colors) {
            val newColor = NamedColorDatabaseObj(
                colorHex,
                "",
                null,
                binding.colorChooser.getMode()
            )
            namedColors.add(newColor)
        }
        val favourite = false
        val mode: Mode = binding.colorChooser.getMode()
        val type = PaletteType.MANUAL
        return PaletteDto(Palette(id, name, namedColors, favourite, mode, type))
    }

    override fun getMainView(): View = binding.mainView

    override val mainConstraintView: ConstraintLayout get() = binding.mainView

    /**
     * A new palette, meaning no editedPalette, always counts as changed. Otherwise the hex lists
     * are compared in order together with the mode, so merely swapping two colors counts as a
     * change, while the name is not compared.
     */
    override fun isPaletteChanged(): Boolean
        = editedPalette == null || Arrays.equals(
            editedPalette?.colors?.map { it.color }?.toTypedArray(),
            manualViewModel.getCurrentColors().value!!.map { it.hex }.toTypedArray()
        ).not()
                || editedPalette?.modeEnum != binding.colorChooser.getMode()

    override val colorSamplesView: RecyclerView get() = binding.colorSamples

    override val colorChooserView: ColorChooserView get() = binding.colorChooser

    override val paletteNameView: EditText get() = binding.paletteName

    /**
     * Chooser edits go straight into the view model. A mode change only redraws the strip with the
     * new mode. Apply and dropper events are ignored.
     */
    override fun setupColorChooserListeners() {
        binding.colorChooser.setOnChangeListener(object : ColorChooserView.OnChangeListener {
            override fun colorApplied(color: Color, mode: Mode) {}
            override fun colorChanged(color: Color, mode: Mode) {
                manualViewModel.updateColor(color)
            }
            override fun modeChanged(color: Color, mode: Mode) {
                val currentColors = manualViewModel.getCurrentColors().value
                if (currentColors != null) {
                    setupView(currentColors, mode, manualViewModel.selectedColorUnlessReordering())
                }
            }
            override fun onDropperModeClick() {}
        })
    }

    /**
     * A blank or whitespace-only name falls back to the default palette name string.
     */
    private val paletteName: String
        get() {
            return if (binding.paletteName.text.isBlank()) {
                getString(R.string.harmonic_default_palette_name)
            } else {
                binding.paletteName.text.toString()
            }
        }

    /**
     * A new palette gets a random id and the inherited favourites value, and it is added to
     * collectionId when that is set. An edit keeps the stored id and favourite flag. Both paths
     * write one named color per hex in the chooser's mode, then sync and close the screen.
     */
    override fun savePalette(): Unit {
        val colors = manualViewModel.getCurrentColors().value!!.map { it.hex }

        if (editedPalette == null) {
            val newPalette = Palette(
                UUID.randomUUID(),
                paletteName,
                colors.map { NamedColorDatabaseObj(it, "", null, binding.colorChooser.getMode()) },
                favourites,
                binding.colorChooser.getMode(),
                PaletteType.MANUAL
            )
            val uuid = manualViewModel.addPalette(newPalette)
            if (collectionId != null) {
                manualViewModel.addPaletteToCollection(uuid, collectionId!!)
            }
            logSavePaletteEvent(newPalette)
        } else {
            val updatedPalette = Palette(
                editedPalette!!.id,
                paletteName,
                colors.map { NamedColorDatabaseObj(it, "", null, binding.colorChooser.getMode()) },
                editedPalette!!.favourite,
                binding.colorChooser.getMode(),
                PaletteType.MANUAL
            )
            manualViewModel.updatePalette(updatedPalette)
            logSavePaletteEvent(updatedPalette)
        }
        syncData()
        finish()
    }

    /**
     * Does nothing in reorder mode. With scroll true, the strip smoothly centers the chosen index.
     */
    private fun selectColor(index: Int, scroll: Boolean) {
        if (manualViewModel.getReorderActive().value != true) {
            manualViewModel.selectedColor.value = index
            if (scroll) {
                val scroller = CenterSmoothScroller(this)
                scroller.targetPosition = index
                colorSamplesLayoutManager!!.startSmoothScroll(scroller)
            }
        }
    }

    /**
     * Relies on the ConcatAdapter order. Any other adapter type or order throws a cast or null
     * error.
     */
    override val colorSamplesEditAdapter: ColorSamplePaletteEditAdapter get() {
        return ((this.colorSamplesAdapter as ConcatAdapter?)!!.adapters[0] as ColorSamplePaletteEditAdapter?)!!
    }

    private fun getAddNewColorAdapter(): AddNewColorAdapter {
        return ((this.colorSamplesAdapter as ConcatAdapter?)!!.adapters[1] as AddNewColorAdapter?)!!
    }

    /**
     * Appends a random color, selects and scrolls to it (index size − 1), and re-enables the
     * buttons that setupEditedPalette disables for an empty palette.
     */
    private fun addNewColor() {
        val color = getRandomColor(binding.colorChooser.getMode())
        manualViewModel.addColor(color!!)
        val selectedIndex = manualViewModel.getCurrentColors().value!!.size - 1
        selectColor(selectedIndex, true)
        binding.shareButton.isEnabled = true
        binding.cameraButton.isEnabled = true
        binding.randomButton.isEnabled = true
    }

    /**
     * The view model flag is set first so observers redraw with the new mode, and the add tile's
     * own flag is set last. Entering reorder mode hides the chooser, bottom bar and up arrow,
     * shows the trash, locks the name, relabels save as Done, and attaches the drag helper.
     */
    private fun setReorderMode(reorderActive: Boolean) {
        manualViewModel.setReorderActive(reorderActive)
        val addNewColorAdapter: AddNewColorAdapter = getAddNewColorAdapter()
        if (reorderActive) {
            binding.colorChooser.visibility = View.GONE
            binding.bottomBar.visibility = View.GONE
            binding.trashContainer.visibility = View.VISIBLE
            binding.paletteName.isEnabled = false
            saveDoneButton?.title = getString(R.string.done)
            convertToAdvancedButton?.isVisible = false
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            itemTouchHelper.attachToRecyclerView(colorSamples)
            // Position 0 is relative to the add tile's adapter. The tile is removed or inserted
            // only when its current item count says it is present or absent.
            if (addNewColorAdapter.itemCount > 0) {
                addNewColorAdapter.notifyItemRemoved(0)
            }
        } else {
            itemTouchHelper.attachToRecyclerView(null)
            binding.colorChooser.visibility = View.VISIBLE
            binding.bottomBar.visibility = View.VISIBLE
            binding.trashContainer.visibility = View.GONE
            binding.paletteName.isEnabled = true
            saveDoneButton?.title = getString(R.string.save)
            convertToAdvancedButton?.isVisible = billingService.isSubscriptionActive(SettingsActivity.premiumSku)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            if (addNewColorAdapter.itemCount <= 0) {
                addNewColorAdapter.notifyItemInserted(0)
            }
        }
        addNewColorAdapter.setReorderActive(reorderActive)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After a granted camera permission for this request code, the camera is retried so the
        // user does not need to tap again.
        if (AndroidUtils.isPermissionGranted(grantResults)) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                openCamera()
            }
        }
    }

    /**
     * Set in onCreate. The safe call in openCamera tolerates its absence.
     */
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null

    private var saveDoneButton: MenuItem? = null
    private var convertToAdvancedButton: MenuItem? = null

    /**
     * The camera opens only when requestPermission returns true; otherwise the grant callback
     * reopens it. The selected position and mode travel with the intent so the result can target
     * the same slot.
     */
    private fun openCamera() {
        if (AndroidUtils.requestPermission(this, Manifest.permission.CAMERA, REQUEST_IMAGE_CAPTURE, R.string.permission_camera_explanation)) {
            val intent = Intent(this@ManualActivity, BasicCameraActivity::class.java)
            intent.putExtra("color_position", manualViewModel.selectedColorUnlessReordering())
            intent.putExtra("mode", binding.colorChooser.getMode())
            this.cameraLauncher?.launch(intent)
        }
    }

    /**
     * The position comes back from the result intent and defaults to 0, and that color is replaced
     * and then selected.
     */
    private fun updateColorFromCamera(data: Intent?) {
        logPickCameraColorEvent()
        val color = colorFactory.buildFromColor(data!!.getIntExtra("color", 0))
        val positionToUpdate = data.getIntExtra("color_position", 0)
        manualViewModel.updateColor(color!!, positionToUpdate)
        binding.colorChooser.setColor(color, true)
        selectColor(positionToUpdate, false)
    }

    /**
     * Keeps at least one color: removing the last one immediately adds a random color.
     */
    internal fun removeColor(position: Int) {
        manualViewModel.removeColor(position)
        if (manualViewModel.getCurrentColors().value!!.size == 0) {
            manualViewModel.addColor(getRandomColor(binding.colorChooser.getMode())!!)
        }
    }

    /**
     * Only the premium subscription toggles the convert-to-advanced item.
     */
    override fun onSubscriptionPurchaseUpdate(
        isActive: Boolean,
        canSubscribe: Boolean,
        subscriptionDetails: Subscription
    ) {
        if (subscriptionDetails.productId == SettingsActivity.premiumSku) {
            convertToAdvancedButton?.isVisible = isActive
        }
    }

    /**
     * In-app product purchases do not affect this screen.
     */
    override fun onInAppProductPurchaseUpdate(
        isActive: Boolean,
        canPurchase: Boolean,
        purchaseDetails: InAppProductPurchase
    ) {}

    override val screenName: String
        get() = "Manual"

    /**
     * Trash hit test used by the drag callback, receiving an on-screen point.
     */
    interface Callback {
        fun isInDeleteArea(dX: Int, dY: Int): Boolean
    }
}
