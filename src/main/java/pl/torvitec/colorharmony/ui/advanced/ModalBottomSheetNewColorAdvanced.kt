/*
 * Edits the advanced screen's selected palette color in a bottom sheet. The sheet holds a sample
 * card, a hex field, a color chooser, undo/redo for color history and a horizontal strip of
 * matching colors computed from the selected color. Every edit path (chooser, hex input, undo,
 * redo) writes a new AdvancedColor into the shared AdvancedViewModel and then refreshes the
 * sample, the hex field and the matching strip from it. The matching-color adapter and the
 * algorithm sheet are built 200 ms after the view is created, so updateColor and
 * showAlgorithmsBottomSheet retry on a timer until they exist. Color history is recorded on
 * creation and on applied edits, and palette history is pushed on dismiss, on rename and around
 * matching-color toggles.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.helpers.ColorAlgorithmHelper
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.SelectableColor
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.utils.UiUtils
import pl.torvitec.colorharmony.ui.common.views.colorchooser.ColorChooserView
import pl.torvitec.colorharmony.ui.common.views.colorchooser.HexHelper
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * Must be created through newInstance, because the view model, context, activity and history flag
 * are assigned only there and every lifecycle method below reads them.
 */
class ModalBottomSheetNewColorAdvanced : BottomSheetDialogFragment() {

    private lateinit var colorSample: MaterialCardView
    private lateinit var hexEditText: EditText
    private lateinit var hexCopyButton: ImageButton
    private lateinit var adjustMatchingColorsButton: Button
    private lateinit var undoButton: ImageView
    private lateinit var redoButton: ImageView
    private lateinit var colorChooserView: ColorChooserView

    /**
     * Returned by the getContext override below, so the fragment reports the activity passed to
     * newInstance as its context.
     */
    private lateinit var context: Context
    private lateinit var viewModel: AdvancedViewModel
    private lateinit var activity: AdvancedActivity
    private lateinit var colorSamplesAdapter: AdvancedMatchingColorSamplesAdapter
    /**
     * Stays null until the delayed setupMatchingColors runs, which showAlgorithmsBottomSheet
     * checks before showing it.
     */
    private var modalBottomSheet: AdvancedAlgorithmBottomSheet? = null
    private val colorAlgorithmHelper: ColorAlgorithmHelper by Delegates.instances()
    private val colorFactory: ColorFactory by Delegates.instances()

    /**
     * When true (the default), onCreateView clears the view model's color history before recording
     * the current color as its first version.
     */
    private var resetColorHistory = true

    /**
     * Runs after inflation because getPeekHeight measures the inflated view, and the dialog's
     * behavior must already exist to receive the value.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPeekHeight()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Binds the views, then shows the selected color at once while deferring the chooser mode,
        // the RAL full-height expansion and the matching-color setup.
        return inflater.inflate(
            R.layout.modal_bottom_sheet_activity_advanced_new_color,
            container,
            false
        ).apply {
            colorSample = findViewById(R.id.color_sample)
            colorSample.setOnClickListener {
                copyHex(true)
            }
            val hexEditTextL = findViewById<TextInputLayout>(R.id.hex_value)
            hexEditText =
                hexEditTextL.editText!!
            val pasteButton = findViewById<ImageButton>(R.id.hex_paste_button)
            hexCopyButton = findViewById(R.id.hex_copy_button)

            val matchingColors = findViewById<RecyclerView>(R.id.matching_colors)
            adjustMatchingColorsButton =
                findViewById<Button>(R.id.adjust_matching_colors_button)
            colorChooserView = findViewById<ColorChooserView>(R.id.color_chooser)
            undoButton = findViewById<ImageView>(R.id.undo_button)
            redoButton = findViewById<ImageView>(R.id.redo_button)
            // With no selected color, nothing is shown and the matching-color adapter is never
            // created.
            viewModel.currentlySelectedColor?.let {
                // A color without a stored mode is drawn as RGB.
                setColorSampleColor(it, it.mode ?: Mode.RGB)
                updateHex()
                // Applied 200 ms later, so until then colorSamplesAdapter and modalBottomSheet are
                // unset and callers such as updateColor must poll for them.
                colorChooserView.postDelayed({
                    colorChooserView.mode = it.mode
                    if (it.mode == Mode.RAL) {
                        setupFullHeight(false)
                    }
                    setupMatchingColors(matchingColors, it)
                }, 200)
            }
            addButtonListeners(this)
            // The three callbacks apply a typed hex to the view model, restore the field from the
            // view model, and clear focus while hiding the keyboard.
            HexHelper.setupHexListeners(
                this@ModalBottomSheetNewColorAdvanced.context,
                hexEditText,
                hexEditTextL,
                pasteButton,
                { setColorFromHex(it) },
                { updateHex() },
                { clearHexFocus() }
            )
            setupColorChooserListener()

            if (resetColorHistory) {
                viewModel.clearColorHistory()
            }
            // Records the color the sheet opened with, so the first undo can return to it.
            addNextColorHistoryVersion()
        }
    }

    override fun getContext(): Context = context

    /**
     * Records the palette as a new history version and refreshes the activity's undo/redo buttons
     * before the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        viewModel.addNextHistoryVersion(activity.getPalette())
        activity.updateHistoryButtons()
        super.onDismiss(dialog)
    }

    /**
     * Retries every 50 ms until the delayed setup has created the adapter, because
     * recalculateValues ends in updateMatchingColors, which uses it; once the view is gone, view
     * is null and the retry stops.
     */
    fun updateColor() {
        if (!::colorSamplesAdapter.isInitialized) {
            // matching colors are not set up yet, try to update color once again in a moment
            view?.postDelayed({ updateColor() }, 50)
        } else {
            // Refreshes the views first, then records the new color so undo can step back past it.
            recalculateValues(false)
            addNextColorHistoryVersion()
        }
    }

    /**
     * Null until setupMatchingColors has run.
     */
    fun getAlgorithmBottomSheet() = modalBottomSheet

    /**
     * The field holds the hex without its leading '#', so the '#' is added back. The toast appears
     * only when requested, on API levels up to S_V2 (32), and while the dialog window has a decor
     * view.
     */
    private fun copyHex(showSnackbar: Boolean = false) {
        val hex = "#" + hexEditText.text.toString()
        val clipboard = ContextCompat.getSystemService(activity, ClipboardManager::class.java)
        val clip = ClipData.newPlainText("text", hex)
        clipboard?.setPrimaryClip(clip)
        if (showSnackbar && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && dialog?.window?.decorView != null) {
            Toast.makeText(
                context,
                getString(R.string.color_copied_to_clipboard, hex),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Cancel dismisses, which runs onDismiss and its palette history step. Undo and redo move
     * through the view model's color history, and the color they reach is shown in the chooser's
     * current mode. When no previous or next color exists, only the button state and the log event
     * run.
     */
    private fun addButtonListeners(view: View) {
        view.findViewById<ImageView>(R.id.cancel_button).setOnClickListener { dismiss() }
        view.findViewById<ImageView>(R.id.rename_button).setOnClickListener {
            showRenameColor()
        }
        view.findViewById<ImageView>(R.id.camera_button).setOnClickListener {
            val currentMode = colorChooserView.mode
            activity.openCamera(currentMode)
        }
        undoButton.setOnClickListener {
            viewModel.getPreviousColor()?.let {
                viewModel.updateColor(it)
                updateViews(it, colorChooserView.mode)
            }
            updateHistoryButtons()
            activity.logEvent("get_previous_color")
        }
        redoButton.setOnClickListener {
            viewModel.getNextColor()?.let {
                viewModel.updateColor(it)
                updateViews(it, colorChooserView.mode)
            }
            updateHistoryButtons()
            activity.logEvent("get_next_color")
        }

        hexCopyButton.setOnClickListener {
            copyHex()
        }
    }

    /**
     * Starts the rename dialog with an empty name when nothing is selected; closing it without
     * saving does nothing.
     */
    private fun showRenameColor() {
        val selectedColor = viewModel.currentlySelectedColor
        AdvancedPaletteHelper.showRenameDialog(
            activity = activity,
            currentName = selectedColor?.name ?: "",
            positiveButtonText = getString(R.string.save),
            renameCallback = { renameColor(it) },
            dismissCallback = {}
        )
    }

    /**
     * Reads the selectedColor LiveData rather than currentlySelectedColor. A palette history
     * version is pushed even when that value is null and no name was set.
     */
    private fun renameColor(name: String) {
        viewModel.selectedColor.value?.let {
            viewModel.setColorName(name, it)
        }
        viewModel.addNextHistoryVersion(activity.getPalette())
        activity.updateHistoryButtons()
        activity.logEvent("rename_color")
    }

    /**
     * The adapter is always built in RGB mode without RAL names; RAL display comes from
     * updateMatchingColors passing RAL hex values. Each item is min(screen width / 9, 150) px, and
     * the same value is used as the strip's height. Prefetch and the item animator are turned off
     * for the strip.
     */
    private fun setupMatchingColors(
        matchingColors: RecyclerView,
        currentColor: Color?,
    ) {
        colorSamplesAdapter = AdvancedMatchingColorSamplesAdapter(
            activity = activity,
            viewModel = viewModel,
            mode = Mode.RGB,
            showRALNames = false,
            size = getMatchingColorSize(),
            onClick = { color, isChecked ->
                addOrRemoveMatchingColor(color, isChecked)
            }
        )
        matchingColors.adapter = colorSamplesAdapter
        matchingColors.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.HORIZONTAL,
            false
        ).apply {
            isItemPrefetchEnabled = false
        }
        matchingColors.itemAnimator = null

        val layoutParams = matchingColors.layoutParams
        layoutParams.height = getMatchingColorSize()
        matchingColors.layoutParams = layoutParams
        // The algorithm sheet is created here, so showAlgorithmsBottomSheet waits for this point.
        modalBottomSheet = AdvancedAlgorithmBottomSheet.newInstance(viewModel, activity)
        adjustMatchingColorsButton.setOnClickListener {
            showAlgorithmsBottomSheet()
        }

        // A change to the algorithm, the angle or the palette list rebuilds the matching list;
        // null emissions are ignored, and the observers follow this fragment's lifecycle.
        viewModel.currentAlgorithm.observe(this) {
            it?.run {
                updateMatchingColors()
            }
        }
        viewModel.currentAngle.observe(this) {
            it?.run {
                updateMatchingColors()
            }
        }
        viewModel.currentColors.observe(this) {
            it?.run {
                updateMatchingColors()
            }
        }
    }

    /**
     * Enables undo and redo only when the view model's color history has a step in that direction.
     */
    private fun updateHistoryButtons() {
        undoButton.isEnabled = viewModel.isPreviousColorAvailable()
        redoButton.isEnabled = viewModel.isNextColorAvailable()
    }

    /**
     * Pushes a copy of the selected color onto color history, then refreshes undo/redo. The !! on
     * color throws if no color is selected.
     */
    private fun addNextColorHistoryVersion() {
        viewModel.currentlySelectedColor.let {
            viewModel.addNextColorHistoryVersion(
                AdvancedColor(
                    name = it?.name,
                    color = it?.color!!,
                    imageId = it.imageId,
                    mode = it.mode,
                )
            )
        }
        updateHistoryButtons()
    }

    /**
     * Applies the current algorithm to the selected color, with an angle of 30 when none is set.
     * The result's entry at index 2 is removed before display, so the helper must return at least
     * three colors or removeAt throws; five results, for example, show four swatches. An entry is
     * checked when it is already in the palette, and it cannot be toggled when it equals the
     * selected color.
     */
    private fun updateMatchingColors() {
        val currentColor = viewModel.currentlySelectedColor
        val currentAlg = viewModel.currentAlgorithm.value
        val currentColorValue = currentColor as? Color
        val currentAngle = viewModel.currentAngle.value
        val matchingColors = colorAlgorithmHelper.applyAlgorithm(
            currentAlg,
            currentColorValue,
            currentAngle ?: 30
        )
        matchingColors.removeAt(2)
        if (colorChooserView.mode == Mode.RAL) {
            // In RAL mode each match is shown and looked up by its RAL hex, rebuilt as a Color so
            // findColorPosition can search the palette in RAL mode.
            colorSamplesAdapter.submitList(matchingColors.map {
                val ralColor =
                    colorFactory.buildFromHex(it.ral.hex)
                SelectableColor(
                    color = it.ral.hex,
                    checked = viewModel.findColorPosition(
                        ralColor,
                        Mode.RAL
                    ) >= 0,
                    canCheck = currentColor?.ral?.hex != it.ral.hex,
                )
            })
        } else {
            colorSamplesAdapter.submitList(
                matchingColors.map {
                    SelectableColor(
                        it.hex,
                        checked = viewModel.findColorPosition(it) >= 0,
                        canCheck = currentColor?.hex != it.hex
                    )
                }
            )
        }
    }

    /**
     * Pushes palette history both before and after the change, so one toggle creates two versions
     * and the first holds the palette as it was. An added color gets an empty name, no image and
     * the chooser's current mode.
     */
    private fun addOrRemoveMatchingColor(color: Color, selected: Boolean) {
        viewModel.addNextHistoryVersion(activity.getPalette())
        activity.updateHistoryButtons()
        if (selected) {
            viewModel.addColor(AdvancedColor("", color, null, colorChooserView.mode))
        } else {
            viewModel.removeColor(color)
        }
        viewModel.addNextHistoryVersion(activity.getPalette())
        activity.updateHistoryButtons()
    }

    /**
     * Uppercases the typed hex with the default locale and prefixes '#'. The current name and mode
     * are kept while the image id is cleared, and history is recorded before the views refresh.
     */
    private fun setColorFromHex(hex: String) {
        val hexString = "#${hex.uppercase(Locale.getDefault())}"
        val currentlySelectedColorName = viewModel.currentlySelectedColor?.name
        viewModel.updateColor(
            AdvancedColor(
                color = colorFactory.buildFromHex(hexString),
                name = currentlySelectedColorName,
                mode = viewModel.currentlySelectedColor?.mode,
                imageId = null
            )
        )

        addNextColorHistoryVersion()
        recalculateValues(false)
    }

    /**
     * Updates the hex field, which also pushes the color into the chooser, then the sample in the
     * chooser's mode, then the matching list.
     */
    private fun recalculateValues(callListeners: Boolean) {
        updateHex()
        viewModel.currentlySelectedColor?.let {
            setColorSampleColor(it, colorChooserView.mode)
        }
        updateMatchingColors()
    }

    /**
     * Shows the hex without its leading '#'. In RAL mode it is taken from the color's RAL
     * counterpart, and the field is empty when nothing is selected.
     */
    private fun updateHex() {
        hexEditText.setText(
            if (colorChooserView.mode == Mode.RAL) {
                viewModel.currentlySelectedColor?.ral?.hex?.substring(1) ?: ""
            } else {
                viewModel.currentlySelectedColor?.hex?.substring(1) ?: ""
            }
        )
        colorChooserView.setColor(viewModel.currentlySelectedColor, true)
    }

    /**
     * The cast holds only because newInstance sets context to the activity.
     */
    private fun clearHexFocus() {
        hexEditText.clearFocus()
        UiUtils.hideKeyboard(context as Activity, true)
    }

    /**
     * Polls every 200 ms until the algorithm sheet exists. When the sheet is already added nothing
     * happens, so repeated taps never show it twice, and it receives the chooser's mode before
     * being shown synchronously.
     */
    fun showAlgorithmsBottomSheet() {
        if (modalBottomSheet == null) {
            // algorithms bottom sheet not created yet, retry in a moment
            colorChooserView.postDelayed({ showAlgorithmsBottomSheet() }, 200)
        } else if (!modalBottomSheet!!.isAdded) {
            modalBottomSheet!!.setMode(colorChooserView.mode)
            modalBottomSheet!!.showNow(
                (context as FragmentActivity).supportFragmentManager,
                "ShareBottomSheet"
            )
        }
    }

    /**
     * Reports STATE_HIDDEN while no dialog exists, otherwise the behavior's current state.
     */
    fun getExpandedState(): Int {
        return if (dialog == null) {
            BottomSheetBehavior.STATE_HIDDEN
        } else {
            (dialog as BottomSheetDialog).behavior.state
        }
    }

    /**
     * Live color and mode changes rewrite the view model color and refresh the views, but only
     * colorApplied records a history version. Switching into RAL mode grows the sheet with an
     * animation.
     */
    private fun setupColorChooserListener() {
        colorChooserView.setOnChangeListener(object : ColorChooserView.OnChangeListener {
            override fun colorChanged(color: Color, mode: Mode) {
                updateViews(color, mode)
            }

            override fun modeChanged(color: Color, mode: Mode) {
                updateViews(color, mode)
                if (mode == Mode.RAL) {
                    setupFullHeight(true)
                }
            }

            override fun colorApplied(color: Color, mode: Mode) {
                addNextColorHistoryVersion()
            }

            override fun onDropperModeClick() {}

        })
    }

    /**
     * An expandedOffset of 0 lets the expanded sheet reach the top, and the peek height shows the
     * header plus the first two button rows.
     */
    fun setupPeekHeight() {
        val bottomSheetBehavior = (dialog as BottomSheetDialog).behavior
        bottomSheetBehavior.expandedOffset = 0
        bottomSheetBehavior.peekHeight = getPeekHeight(view as ViewGroup)
    }

    /**
     * Does nothing when no dialog exists.
     */
    fun setExpandedState(state: Int) {
        if (dialog != null) {
            val bottomSheetBehavior = (dialog as BottomSheetDialog).behavior
            bottomSheetBehavior.state = state
        }
    }

    /**
     * Grows the sheet to the window height and gives the chooser the height left for it. Measuring
     * with 0, 0 (unspecified) yields the sheet's natural height, which is where the animation
     * starts.
     */
    fun setupFullHeight(animated: Boolean) {
        val bottomSheet: FrameLayout =
            (dialog as BottomSheetDialog).findViewById(R.id.design_bottom_sheet)!!
        val bottomSheetBehavior = (dialog as BottomSheetDialog).behavior
        val layoutParams = bottomSheet.layoutParams
        val newHeight = getWindowHeight()
        val ralHeight = getRALColorChooserHeight(bottomSheet)
        bottomSheet.measure(0, 0)
        colorChooserView.measure(0, 0)
        if (animated) {
            // Each frame interpolates both heights by the eased fraction over 250 ms. For example,
            // a sheet measured at 900 px with a 1900 px target is 1400 px at fraction 0.5; the
            // chooser starts from its laid-out height.
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator.interpolator = AccelerateDecelerateInterpolator()
            valueAnimator.addUpdateListener {
                layoutParams?.height =
                    (bottomSheet.measuredHeight + it.animatedFraction * (newHeight - bottomSheet.measuredHeight)).toInt()
                bottomSheet.layoutParams = layoutParams
                bottomSheet.requestLayout()

                val colorChooserViewHeight: ViewGroup.LayoutParams =
                    colorChooserView.layoutParams
                colorChooserViewHeight.height =
                    (colorChooserView.height + it.animatedFraction * (ralHeight - colorChooserView.height)).toInt()
                colorChooserView.layoutParams = colorChooserViewHeight
            }
            valueAnimator.duration = 250
            // Skips the animation when the sheet already has the window height, but the sheet is
            // still expanded below.
            if (newHeight != bottomSheet.height) {
                valueAnimator.start()
            }
        } else {
            layoutParams?.height = newHeight
            bottomSheet.layoutParams = layoutParams
            bottomSheet.requestLayout()

            val colorChooserViewHeight: ViewGroup.LayoutParams = colorChooserView.layoutParams
            colorChooserViewHeight.height = ralHeight
            colorChooserView.layoutParams = colorChooserViewHeight
        }
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Sums the header plus its margins, the first two button rows and the second child of the
     * third row, then returns the window height minus that sum, at least 250 dp. For example, a
     * 2000 px window with 700 px of fixed content leaves 1300 px. The casts tie this to the
     * layout: the sheet's first child holds the header, then a NestedScrollView wrapping a
     * LinearLayout.
     */
    private fun getRALColorChooserHeight(v: ViewGroup): Int {
        v.measure(0, 0)
        var height = 0
        val containerView: ViewGroup = v.getChildAt(0) as ViewGroup
        //header view
        containerView.getChildAt(0).apply {
            height += this.measuredHeight
            height += ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
            height += ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
        }
        //expandable view
        val buttons =
            ((containerView.getChildAt(1) as NestedScrollView).getChildAt(0) as LinearLayout)
        //first two rows
        for (i in 0 until 2) {
            buttons.getChildAt(i).apply {
                height += this.measuredHeight
                height += ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                height += ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            }
        }
        //second child of the third row
        (buttons.getChildAt(2) as ViewGroup).getChildAt(1).apply {
            height += this.measuredHeight
            height += ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
            height += ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
        }
        val windowHeight = getWindowHeight() - height
        return if (windowHeight >= BitmapUtils.dpToPx(activity, 250f).toInt()) {
            windowHeight
        } else {
            BitmapUtils.dpToPx(activity, 250f).toInt()
        }
    }

    /**
     * Walks the fragment's own root view: child 0 is the header and child 1 the scroll view of
     * button rows. The header and the first two rows, each with margins, plus 10 px make the
     * visible peek.
     */
    private fun getPeekHeight(v: ViewGroup): Int {
        var height = 0
        v.measure(0, 0)
        val containerView: View = v.getChildAt(0) as View
        height += containerView.measuredHeight
        height += ((containerView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        height += ((containerView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)

        val buttons =
            ((v.getChildAt(1) as NestedScrollView).getChildAt(0) as LinearLayout)
        //first two rows
        for (i in 0 until 2) {
            buttons.getChildAt(i).apply {
                height += this.measuredHeight
                height += ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                height += ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            }
        }
        height += 10 //extra margin

        return height
    }

    /**
     * Adds the platform's action_bar_default_height dimension to the bottom edge of the activity's
     * main constraint view.
     */
    private fun getWindowHeight(): Int {
        return activity.mainConstraintView.bottom + activity.run {
            val actionBarId = resources.getIdentifier("action_bar_default_height", "dimen", "android")
            resources.getDimensionPixelSize(actionBarId)
        }
    }

    /**
     * A 1080 px wide display gives 120 px, while a 1440 px display gives 160, capped to 150.
     */
    private fun getMatchingColorSize(): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return minOf(displayMetrics.widthPixels / 9, 150)
    }

    /**
     * A null color is ignored. Otherwise the current name is kept, the image id is cleared and the
     * given mode is stored, even when null; the sample then falls back to RGB.
     */
    private fun updateViews(color: Color?, mode: Mode?) {
        color?.let { newColor ->
            val currentColor = viewModel.currentlySelectedColor

            viewModel.updateColor(
                AdvancedColor(
                    name = currentColor?.name,
                    color = newColor,
                    imageId = null,
                    mode = mode
                )
            )
            setColorSampleColor(newColor, mode ?: Mode.RGB)
            updateMatchingColors()
            updateHex()
        }
    }

    /**
     * In RAL mode the card shows the color's RAL counterpart rather than the color itself, and the
     * border is chosen from the color actually shown.
     */
    private fun setColorSampleColor(color: Color, mode: Mode) {
        val colorToDisplay =
            if (mode == Mode.RAL) colorFactory.buildFromColor(color.ral.color) else color
        colorSample.setCardBackgroundColor(colorToDisplay.toColor())
        ColorUtil.addBorder(context.resources, colorSample, colorToDisplay)
    }

    companion object {

        const val TAG = "ModalBottomSheetNewColorAdvanced"

        /**
         * Assigns every field that onCreateView and the other methods depend on, with the activity
         * serving as both context and activity.
         */
        fun newInstance(
            activity: AdvancedActivity,
            advancedViewModel: AdvancedViewModel,
            resetColorHistory: Boolean,
        ) = ModalBottomSheetNewColorAdvanced().apply {
            viewModel = advancedViewModel
            context = activity
            this.activity = activity
            this.resetColorHistory = resetColorHistory
        }
    }
}
