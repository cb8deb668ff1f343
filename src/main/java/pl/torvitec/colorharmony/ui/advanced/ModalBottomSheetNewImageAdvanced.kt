/*
 * Shows an image while the activity extracts its dominant colors, then lists those colors so the
 * user can add them to or remove them from the activity's palette, either one at a time or all at
 * once. The activity runs the extraction and returns a DominantColorImage through setResult. Until
 * that happens, a progress bar is shown and the sheet cannot be cancelled. Palette and image state
 * live in the shared AdvancedViewModel, which newInstance must assign before onCreateView runs,
 * because setup reads its live data right away. Each palette change records a history version, and
 * dismissing the sheet saves the current image.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.math.max
import kotlin.math.roundToInt
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorSampleUtil
import pl.torvitec.colorharmony.databinding.ModalBottomSheetActivityAdvancedNewImageBinding
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.SelectableColor
import pl.torvitec.colorharmony.ui.common.activities.ColorSamplesEditAnimator
import pl.torvitec.colorharmony.ui.common.activities.DominantColorImage
import pl.torvitec.colorharmony.ui.common.views.ExpandedBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorModeSwitcherView
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * The sheet keeps the activity itself and returns it as its context. It calls the activity
 * directly to recreate colors, log events, refresh history buttons and show dialogs.
 */
class ModalBottomSheetNewImageAdvanced(private val activity: AdvancedActivity) : ExpandedBottomSheet() {

    private val colorFactory: ColorFactory by Delegates.instances()

    private val analyticsService: FirebaseAnalytics by Delegates.instances()

    private var binding: ModalBottomSheetActivityAdvancedNewImageBinding? = null

    private lateinit var progressBar: ProgressBar

    private lateinit var image: ImageView

    private lateinit var colorModeSwitcher: ColorModeSwitcherView

    private lateinit var quantitySlider: SliderView

    private lateinit var addAllButton: ImageView

    private lateinit var deleteButton: ImageView

    private lateinit var colorSamplesAdapter: ColorSamplePaletteEditAdapter

    private lateinit var colorSamplesLayoutManager: RecyclerView.LayoutManager

    private lateinit var advancedViewModel: AdvancedViewModel

    /**
     * Holds a result that arrived while the sheet was not visible, so it can be applied later. It
     * is cleared after a non-null result is applied.
     */
    private var lastResult: DominantColorImage? = null

    /**
     * Bitmap of the processed image. When it is non-null, the image is drawn and a change in
     * quantity triggers a new extraction.
     */
    private var resizedBitmap: Bitmap? = null

    /**
     * While this is true, refreshLoadingState shows the spinner, disables the add-all and delete
     * buttons and makes the sheet non-cancelable.
     */
    var loading = true

    /**
     * Set by reloadAddRemoveAllButton. The add-all click reads it to decide whether that click
     * adds or removes colors.
     */
    private var isAnyImageColorMissing = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ModalBottomSheetActivityAdvancedNewImageBinding.inflate(inflater, container, false)
        // If the binding is null, the layout is inflated directly, so the findViewById lookups
        // below still work.
        val view = binding?.root
                ?: inflater.inflate(R.layout.modal_bottom_sheet_activity_advanced_new_image, container, false)
        progressBar = view.findViewById(R.id.progress_bar)
        image = view.findViewById(R.id.image)
        colorModeSwitcher = view.findViewById(R.id.color_mode_switcher)
        quantitySlider = view.findViewById(R.id.quantity_slider)
        addAllButton = view.findViewById(R.id.add_all_button)
        deleteButton = view.findViewById(R.id.delete_button)
        // A mode change first redraws the sample strip and then stores the mode in the view model.
        // A null mode is stored as RGB.
        colorModeSwitcher.setOnChangeListener {
            reloadColors()
            advancedViewModel.currentImageMode.value = it ?: Mode.RGB
        }
        loading = true
        addButtonListeners(view)
        setupQuantitySlider()
        setupColorSamples(view.findViewById(R.id.color_samples))
        setupAddAllButton()
        refreshLoadingState()
        // A result stored while the sheet was hidden is replayed once the new view has been laid
        // out.
        if (lastResult != null) {
            view.post { setResult(lastResult, true) }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The mode is restored in a posted task, so the switcher's view is in place before the
        // stored mode is applied to it.
        colorModeSwitcher.post {
            colorModeSwitcher.mode = advancedViewModel.currentImageMode.value
        }
    }

    override fun getContext(): Context {
        return activity
    }

    /**
     * A result is applied only while the sheet is visible. Otherwise the method stores it and
     * calls itself again every 50 ms through the view. If there is no view, nothing is scheduled.
     * A null result that arrives while visible still ends loading and logs an event, but it keeps
     * the previous bitmap and colors.
     */
    fun setResult(result: DominantColorImage?, recycleBitmap: Boolean) {
        if (isVisible) {
            loading = false
            if (result != null) {
                resizedBitmap = result.bitmap
                // This saves the image and a history version only when the view model already has
                // a current image id.
                addOrUpdateCurrentImage()
                advancedViewModel.changeImageColors(result.colors!!)
                reloadColors()
                lastResult = null
            } else {
                analyticsService.logEvent("null_image_processing_result", null)
            }
            refreshLoadingState()
        } else {
            // Keep the result and retry until the sheet is visible
            lastResult = result
            view?.postDelayed({ setResult(lastResult, true) }, 50)
        }
    }

    private fun setupColorSamples(recyclerView: RecyclerView) {
        colorSamplesAdapter = createColorSamplesAdapter()
        recyclerView.adapter = colorSamplesAdapter
        recyclerView.itemAnimator = ColorSamplesEditAnimator(activity)
        colorSamplesLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).apply {
            isItemPrefetchEnabled = false
        }
        recyclerView.layoutManager = colorSamplesLayoutManager
        recyclerView.layoutParams = recyclerView.layoutParams.apply {
            // The strip is a little taller than one sample. For example, a sample size of 100 px
            // gives a height of 110.
            height = (ColorSampleUtil.getColorSampleSize(activity) * 1.1).roundToInt()
        }
    }

    private fun setupQuantitySlider() {
        // Uses 5 when the view model has no quantity yet.
        quantitySlider.setValue(advancedViewModel.currentImageColorsQuantity.value ?: 5)
        quantitySlider.setValueChangeListener(object : SliderView.OnValueChangeListener {
            override fun onValueApply(v: View, value: Int) {
                // The value is clamped to at least 1, so a slider value of 0 is posted as 1.
                // Because postValue is used, observers receive the change asynchronously.
                advancedViewModel.currentImageColorsQuantity.postValue(max(1, quantitySlider.value))
            }

            override fun onValueChange(v: View, value: Int) {
            }
        })
        // The guard stops the quantity's initial delivery, and any change made before the first
        // result or during loading, from starting another extraction.
        advancedViewModel.currentImageColorsQuantity.observe(this) {
            if (resizedBitmap != null && !loading) {
                recreateColors()
            }
        }
    }

    private fun recreateColors() {
        // The new colors come back through setResult, which clears loading again.
        activity.recreateColors()
        loading = true
        refreshLoadingState()
    }

    private fun createColorSamplesAdapter(): ColorSamplePaletteEditAdapter {
        // Apart from the selection callback, which passes the tapped position and whether to add,
        // the adapter is built with fixed RGB and flag arguments.
        return ColorSamplePaletteEditAdapter(activity, -1, Mode.RGB, false, false, true, null, null, { position, add ->
            selectColor(position, add)
        }, null)
    }

    private fun addButtonListeners(view: View) {
        view.findViewById<ImageView>(R.id.cancel_button).setOnClickListener {
            dismiss()
        }
        deleteButton.setOnClickListener {
            showRemoveColorsDialog()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The image is saved while its bitmap is still set, and the bitmap is cleared afterwards.
        addOrUpdateCurrentImage()
        resizedBitmap = null
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the binding is released, reloadColors finds no mode through it and takes the
        // non-RAL path.
        binding = null
    }

    private fun addOrUpdateCurrentImage() {
        if (advancedViewModel.currentImageId.value != null) {
            advancedViewModel.addOrUpdateCurrentImage()
            advancedViewModel.addNextHistoryVersion(activity.getPalette())
            activity.updateHistoryButtons()
        }
    }

    fun refreshLoadingState() {
        // Views are bound in onCreateView. Until then, any view-related call here would fail on
        // lateinit access.
        if (::progressBar.isInitialized) {
            if (loading) {
                progressBar.visibility = View.VISIBLE
                image.visibility = View.INVISIBLE
                deleteButton.isEnabled = false
                addAllButton.isEnabled = false
                isCancelable = false
            } else {
                progressBar.visibility = View.INVISIBLE
                image.visibility = View.VISIBLE
                deleteButton.isEnabled = true
                addAllButton.isEnabled = true
                if (resizedBitmap != null) {
                    image.setImageBitmap(resizedBitmap)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    image.setImageResource(R.drawable.ic_image_area)
                    image.scaleType = ImageView.ScaleType.CENTER
                }
                isCancelable = true
            }
        } else {
            // Views are not bound yet; retry shortly
            view?.postDelayed({ refreshLoadingState() }, 50)
        }
    }

    private fun reloadColors() {
        // In RAL mode, each image color is shown as its RAL equivalent and is marked selected if
        // that RAL color is in the palette under RAL mode. Otherwise, each color is checked by its
        // own value.
        if (binding?.colorModeSwitcher?.mode == Mode.RAL) {
            colorSamplesAdapter.submitSelectableColorsList(advancedViewModel.currentImageColors.value!!.map {
                SelectableColor(it.ral.hex, advancedViewModel.findColorPosition(colorFactory.buildFromHex(it.ral.hex), Mode.RAL) >= 0)
            })
        } else {
            colorSamplesAdapter.submitSelectableColorsList(advancedViewModel.currentImageColors.value!!.map {
                SelectableColor(it.hex, advancedViewModel.findColorPosition(it) >= 0)
            })
        }
        reloadAddRemoveAllButton()
    }

    private fun reloadAddRemoveAllButton() {
        // The check uses the colors shown for the current mode, so RAL equivalents in RAL mode.
        isAnyImageColorMissing = !imageColorsInMode(false).isNullOrEmpty()
        if (isAnyImageColorMissing) {
            addAllButton.contentDescription = getString(R.string.add_all)
            addAllButton.setImageResource(R.drawable.ic_select_all)
        } else {
            addAllButton.contentDescription = getString(R.string.remove_all)
            addAllButton.setImageResource(R.drawable.ic_unselect_all)
        }
    }

    private fun selectColor(position: Int, add: Boolean) {
        // The position indexes currentImageColors, which is the list the adapter shows. In RAL
        // mode, the RAL equivalent is added or removed instead of the image color itself.
        advancedViewModel.currentImageColors.value?.get(position)?.let { color ->
            val colorToSearch =
                    if (colorModeSwitcher.mode == Mode.RAL) colorFactory.buildFromHex(color.ral.hex)
                    else color
            if (add) {
                advancedViewModel.addColor(AdvancedColor("", colorToSearch, advancedViewModel.currentImageId.value, colorModeSwitcher.mode))
            } else {
                advancedViewModel.removeColor(colorToSearch)
            }
            reloadColors()
            advancedViewModel.addNextHistoryVersion(activity.getPalette())
        }
        // This event is logged for both adding and removing, and also when the image color list is
        // null.
        activity.logEvent("add_color_from_image")
    }

    private fun setupAddAllButton() {
        addAllButton.setOnClickListener {
            if (isAnyImageColorMissing) {
                // Only colors that are not yet in the palette are added, so existing entries are
                // not duplicated. The remove branch takes only the colors that are present.
                val toAdd = imageColorsInMode(false)?.map {
                    AdvancedColor("", it, advancedViewModel.currentImageId.value, colorModeSwitcher.mode)
                }
                if (toAdd != null) {
                    advancedViewModel.addAdvancedColors(toAdd)
                    activity.logEvent("add_all_matching_color_from_image")
                }
            } else {
                val toRemove = imageColorsInMode(true)
                if (toRemove != null) {
                    advancedViewModel.removeColors(toRemove)
                    activity.logEvent("remove_all_matching_color_from_image")
                }
            }
            reloadColors()
            advancedViewModel.addNextHistoryVersion(activity.getPalette())
        }
    }

    private fun imageColorsInMode(present: Boolean) =
            if (colorModeSwitcher.mode == Mode.RAL) {
                // Several image colors can map to the same RAL color. distinctBy on hex keeps one
                // entry for each, so two image colors with the same RAL hex yield a single item.
                advancedViewModel.currentImageColors.value?.map { colorFactory.buildFromHex(it.ral.hex) }?.distinctBy { it.hex }
                        ?.filter { (advancedViewModel.findColorPosition(it, Mode.RAL) >= 0) == present }
            } else {
                advancedViewModel.currentImageColors.value?.filter { (advancedViewModel.findColorPosition(it) >= 0) == present }
            }

    private fun removeImage(removeColors: Boolean) {
        activity.removeImage(removeColors)
        dismiss()
    }

    private fun showRemoveColorsDialog() {
        // The dialog is owned by the activity, and this sheet only forwards the request to it.
        activity.showRemoveColorsDialog()
    }

    companion object {

        const val TAG = "ModalBottomSheetNewImageAdvanced"

        /**
         * Use this factory instead of the constructor, because it sets the lateinit view model
         * that onCreateView reads.
         */
        fun newInstance(activity: AdvancedActivity, advancedViewModel: AdvancedViewModel) =
                ModalBottomSheetNewImageAdvanced(activity).apply {
                    this.advancedViewModel = advancedViewModel
                }
    }
}
