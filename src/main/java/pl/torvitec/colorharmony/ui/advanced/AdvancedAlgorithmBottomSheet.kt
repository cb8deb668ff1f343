/*
 * A bottom sheet in the advanced screen that lets the user pick a colour-harmony algorithm, adjust
 * its angle, and add or remove the resulting matching colours in the palette. `onCreateView`
 * builds two horizontal lists: the algorithms and the matching-colour samples. View-model
 * observers for the algorithms, the angle and the current colours all lead to
 * `updateMatchingColors`. That method computes the matching colours into the view model and then
 * rebuilds the sample list and the add/remove-all button from that value. Sample taps and the
 * add/remove-all button change the palette through the view model and record a history version.
 * `advancedViewModel` must be assigned, as `newInstance` does, before the view is created, and
 * `setMode` must run before any sample or add/remove-all click reads `mode`.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Algorithm
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.helpers.ColorAlgorithmHelper
import pl.torvitec.colorharmony.colors.utils.ColorSampleUtil
import pl.torvitec.colorharmony.databinding.ModalBottomSheetActivityAdvancedAlgorithmBinding
import pl.torvitec.colorharmony.ui.color.AlgorithmSelection
import pl.torvitec.colorharmony.ui.color.AlgorithmsAdapter
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteEditAdapter
import pl.torvitec.colorharmony.ui.common.SelectableColor
import pl.torvitec.colorharmony.ui.common.activities.ColorSamplesEditAnimator
import pl.torvitec.colorharmony.ui.common.views.AlgorithmBottomSheet
import pl.torvitec.colorharmony.ui.common.views.colorchooser.SliderView
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class AdvancedAlgorithmBottomSheet(
    val activity: AdvancedActivity
) : AlgorithmBottomSheet() {

    companion object {
        const val TAG = "AdvancedAlgorithmBottomSheet"

        /**
         * Creating the sheet here assigns the lateinit view model. `onCreateView` reads it through
         * `setupAlgorithms`, so building the sheet with the bare constructor would throw
         * `UninitializedPropertyAccessException` there.
         */
        fun newInstance(advancedViewModel: AdvancedViewModel,
                        activity: AdvancedActivity): AdvancedAlgorithmBottomSheet {
            return AdvancedAlgorithmBottomSheet(activity).apply {
                this.advancedViewModel = advancedViewModel
            }
        }
    }

    /**
     * This is set in `onCreateView` and cleared in `onDestroy`; after that `angleSlider` and the
     * slider listener calls resolve to null and do nothing.
     */
    private var binding: ModalBottomSheetActivityAdvancedAlgorithmBinding? = null

    internal lateinit var advancedViewModel: AdvancedViewModel
    private lateinit var mode: Mode

    private val colorAlgorithmHelper by Delegates.instances<ColorAlgorithmHelper>()
    private val colorFactory by Delegates.instances<ColorFactory>()

    private lateinit var colorSamplesAdapter: ColorSamplePaletteEditAdapter
    private lateinit var colorSamplesLayoutManager: RecyclerView.LayoutManager

    private lateinit var angleContainer: TableLayout

    /**
     * This decides whether the add/remove-all button adds or removes. It starts true and is
     * recomputed by `reloadAddRemoveAllButton` each time the samples are reloaded.
     */
    private var isAnyImageColorMissing = true
    private lateinit var addAllButton: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = ModalBottomSheetActivityAdvancedAlgorithmBinding.inflate(inflater, container, false)
        // If the binding is null, the same layout is inflated directly so the view lookups below
        // still have a root.
        val view = binding?.root ?: inflater.inflate(R.layout.modal_bottom_sheet_activity_advanced_algorithm,
                container, false)
        // `angleContainer` is assigned before `setupAlgorithms` because that method ends with
        // `updateShowingAngle`. The observers it registers touch `colorSamplesAdapter` and
        // `addAllButton`, which are assigned later. That is still in time because LiveData only
        // delivers to owners that are at least started, which happens after this method returns.
        addButtonListeners(view)
        angleContainer = view.findViewById(R.id.angle_container)
        setupAlgorithms(view.findViewById(R.id.algorithms))
        setupColorSamples(view.findViewById(R.id.color_samples))
        addAllButton = view.findViewById(R.id.add_all_button)
        setupAddAllButton()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Each slider movement posts the angle to the view model, and the `currentAngle` observer
        // then redraws. Applying a value does nothing extra.
        binding?.angleSlider?.setValueChangeListener(object : SliderView.OnValueChangeListener {
            override fun onValueApply(v: View?, angle: Int) = Unit

            override fun onValueChange(v: View?, angle: Int) {
                advancedViewModel.currentAngle.postValue(angle)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Exposes this layout's slider to the base class; it is null once the binding is cleared.
     */
    override val angleSlider get() = binding?.angleSlider

    override fun getContext() = activity

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    private fun setupAlgorithms(recyclerView: RecyclerView) {
        val algorithmsAdapter = AlgorithmsAdapter(context) { algorithmSelection: AlgorithmSelection ->
            selectAlgorithm(algorithmSelection)
        }
        recyclerView.adapter = algorithmsAdapter
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // `animateChange` delegates change animations to `animateAlgorithmChange` for the current
        // algorithm. The completion callback reports both holders as finished, and returning true
        // reports that an animation was scheduled.
        recyclerView.itemAnimator = object : DefaultItemAnimator() {
            override fun animateChange(oldHolder: RecyclerView.ViewHolder?,
                                       newHolder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int,
                                       toX: Int, toY: Int): Boolean {

                animateAlgorithmChange(advancedViewModel.currentAlgorithm.value?.value, newHolder) {
                    oldHolder?.let {
                        dispatchAnimationFinished(it)
                    }

                    newHolder?.let {
                        dispatchAnimationFinished(it)
                    }
                }
                return true
            }
        }
        advancedViewModel.algorithmsLiveData.observe(this) {
            if (it != null) {
                algorithmsAdapter.submitList(it)
                // This scrolls the list so the entry flagged `selected` is shown after each new
                // submission.
                val scrollToPosition = it.indexOfFirst { algorithmSelection -> algorithmSelection.selected }
                recyclerView.scrollToPosition(scrollToPosition)
                updateMatchingColors()
            }
        }

        // An angle update moves the slider, stores the angle for the current algorithm in the view
        // model, and recomputes the matching colours.
        advancedViewModel.currentAngle.observe(this) {
            if (it != null) {
                angleSlider?.setValue(it)
                advancedViewModel.currentAlgorithm.value?.let { algorithm ->
                    storeAngleForAlgorithm(algorithm, it)
                }
                updateMatchingColors()
            }
        }

        advancedViewModel.currentColors.observe(this) {
            if (it != null) {
                updateMatchingColors()
            }
        }

        // `ANALOGOUS` is the fallback when no algorithm is set yet, which shows the angle
        // container.
        updateShowingAngle(advancedViewModel.currentAlgorithm.value ?: Algorithm.ANALOGOUS)
    }

    private fun updateMatchingColors() {
        // The result is stored with `.value`, so it is readable immediately by the reload below.
        // With no angle posted, 30 is used.
        advancedViewModel.currentAlgorithmColors.value = colorAlgorithmHelper.applyAlgorithm(
            advancedViewModel.currentAlgorithm.value, advancedViewModel.currentlySelectedColor,
            advancedViewModel.currentAngle.value ?: 30)

        reloadMatchingColorsFromViewModel()
    }

    private fun setupColorSamples(recyclerView: RecyclerView) {
        colorSamplesAdapter = createColorSamplesAdapter()
        recyclerView.adapter = colorSamplesAdapter
        recyclerView.itemAnimator = ColorSamplesEditAnimator(activity)
        colorSamplesLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).apply {
            isItemPrefetchEnabled = false
        }
        recyclerView.layoutManager = colorSamplesLayoutManager
        var layoutParams = recyclerView.layoutParams
        // The list height is 1.1 times one sample's size, so a 100 px sample gives a 110 px list.
        layoutParams.height = (1.1 * ColorSampleUtil.getColorSampleSize(activity)).roundToInt()
        recyclerView.layoutParams = layoutParams
    }

    private fun reloadMatchingColorsFromViewModel() {
        val selectedColor = advancedViewModel.currentlySelectedColor
        // When the selected colour is in RAL mode, samples are shown and matched by their RAL hex.
        // The palette lookup rebuilds a colour from that hex in `Mode.RAL`. In both branches, the
        // second argument says whether the colour is already in the palette, and the third is
        // false only for the entry equal to the selected colour.
        if (selectedColor?.mode == Mode.RAL) {
            val list = advancedViewModel.currentAlgorithmColors.value?.map {
                return@map SelectableColor(
                    it.ral.hex,
                    advancedViewModel.findColorPosition(colorFactory.buildFromHex(it.ral.hex), Mode.RAL) >= 0,
                    selectedColor?.ral?.hex != it.ral.hex)
            }
            colorSamplesAdapter.submitSelectableColorsList(list)
        } else {
            val list = advancedViewModel.currentAlgorithmColors.value?.map {
                return@map SelectableColor(
                    it.hex,
                    advancedViewModel.findColorPosition(it) >= 0,
                    selectedColor?.hex != it.hex
                )
            }
            colorSamplesAdapter.submitSelectableColorsList(list)
        }
        reloadAddRemoveAllButton()
    }

    private fun reloadAddRemoveAllButton() {
        // If any computed colour has no palette position, the button offers "add all". A missing
        // list gives false, which shows "remove all". For example, with three colours of which one
        // is absent from the palette, the result is true.
        isAnyImageColorMissing = advancedViewModel.currentAlgorithmColors.value?.any {
            advancedViewModel.findColorPosition(it) < 0
        } ?: false

        if (isAnyImageColorMissing) {
            addAllButton.contentDescription = getString(R.string.add_all)
            addAllButton.setImageResource(R.drawable.ic_select_all)
        } else {
            addAllButton.contentDescription = getString(R.string.remove_all)
            addAllButton.setImageResource(R.drawable.ic_unselect_all)
        }
    }

    private fun createColorSamplesAdapter():
            ColorSamplePaletteEditAdapter {
        // Only selection is enabled; removal, reordering and clicks are off. The mode falls back
        // to `RGB` when no colour is selected.
        return ColorSamplePaletteEditAdapter(activity,
                2,
            advancedViewModel.currentlySelectedColor?.mode ?: Mode.RGB,
            canRemove = false,
            canReorder = false,
            canSelect = true,
            onRemove = null,
            onReorder = null,
            onSelect = { position, value -> selectColor(position, value)},
            onClick = null)
    }

    /**
     * `position` indexes `currentAlgorithmColors`. A checked sample is added wrapped in an
     * `AdvancedColor` using the sheet's `mode`, and an unchecked one is removed. A history version
     * is recorded even if no colour was found at that position.
     */
    private fun selectColor(position: Int, value: Boolean) {
        val color = advancedViewModel.currentAlgorithmColors.value?.get(position)
        if (color != null) {
            if (value) {
                advancedViewModel.addColor(AdvancedColor("", color, mode = mode))
                activity.logEvent("add_matching_color_from_algorithm_view")
            } else {
                advancedViewModel.removeColor(color)
                activity.logEvent("remove_matching_color_from_algorithm_view")
            }
        }
        advancedViewModel.addNextHistoryVersion(activity.getPalette())
    }

    private fun addButtonListeners(view: View) {
        view.findViewById<ImageView>(R.id.cancel_button).setOnClickListener { dismiss() }
    }

    private fun selectAlgorithm(algorithmSelection: AlgorithmSelection) {
        advancedViewModel.selectAlgorithm(algorithmSelection,
            advancedViewModel.angles.value!!.get(algorithmSelection.algorithm)
        )
        updateShowingAngle(algorithmSelection.algorithm)
    }

    private fun updateShowingAngle(algorithm: Algorithm) {
        // Only `ANALOGOUS` and `TETRADIC` use an angle. `INVISIBLE`, rather than `GONE`, keeps the
        // container's space so the layout does not shift.
        if (algorithm == Algorithm.ANALOGOUS || algorithm == Algorithm.TETRADIC) {
            angleContainer.visibility = View.VISIBLE
        } else {
            angleContainer.visibility = View.INVISIBLE
        }
    }

    private fun storeAngleForAlgorithm(algorithm: Algorithm, angle: Int) {
        advancedViewModel.updateAngle(algorithm, angle)
    }

    private fun setupAddAllButton() {
        addAllButton.setOnClickListener {
            // In add mode, only colours not yet in the palette are added, each wrapped with the
            // sheet's `mode`. For five colours where indices 0, 1 and 3 are absent, those three
            // are added. In remove mode, only colours already present are removed.
            if (isAnyImageColorMissing) {
                // the sample at position 2 is left out
                val list = advancedViewModel.currentAlgorithmColors.value?.filterIndexed{ index, color ->
                    index != 2
                        && advancedViewModel.findColorPosition(color) < 0
                }
                    ?.map { AdvancedColor("",  it, mode = mode) }
                if (list != null) {
                    advancedViewModel.addAdvancedColors(list)
                    activity.logEvent("add_all_matching_color_from_algorithm_view")
                }
            } else {
                val list = advancedViewModel.currentAlgorithmColors.value?.filterIndexed{ index, color ->
                    index != 2
                        && advancedViewModel.findColorPosition(color) >= 0
                }
                if (list != null) {
                    advancedViewModel.removeColors(list)
                    activity.logEvent("remove_all_matching_color_from_algorithm_view")
                }
            }
            // Both branches record a history version. Reloading then recomputes the sample flags
            // and the button state from the updated palette.
            advancedViewModel.addNextHistoryVersion(activity.getPalette())
            reloadMatchingColorsFromViewModel()
        }
    }
}
