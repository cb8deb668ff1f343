/*
 * A constraint layout that shows RAL colors grouped in a vertical RecyclerView under a spinner of
 * group names, and keeps the two in step. A tap on a sample goes through selectRalColor, which
 * stores the selection, passes it to the view model, may notify the listener, and may scroll the
 * list to the color's group. A spinner pick smooth-scrolls the list to that group, and scrolling
 * the list moves the spinner to the first visible group. Callers must set the view model and
 * listener before setupViews, because setupRalGroups reads the view model with !!.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal

import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.RalColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.helpers.RalColorHelper
import pl.torvitec.colorharmony.ui.common.utils.BitmapUtils
import pl.torvitec.colorharmony.ui.common.utils.SizeUtils
import pl.torvitec.colorharmony.ui.common.views.colorchooser.adapters.ColorGroupsAdapter
import pl.torvitec.colorharmony.ui.common.views.colorchooser.viewmodels.RalColorChooserViewModel
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class RalColorChooser : ContextAwareConstraintLayout {

	constructor(context: Context) : super(context) {
		View.inflate(context, R.layout.view_ral_color_chooser, this)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		View.inflate(context, R.layout.view_ral_color_chooser, this)
	}

	/**
	 * Groups are set up first because that step creates the layout manager and scrollers that the
	 * spinner callback and selectRalColor use. Both steps need to finish before any selectRalColor
	 * call.
	 */
	fun setupViews() {
		setupRalGroups()
		setupSpinner()
	}

	fun setListener(listener: ColorChooserListener) {
		this.listener = listener
	}

	fun setViewModel(ralColorChooserViewModel: RalColorChooserViewModel) {
		this.ralColorChooserViewModel = ralColorChooserViewModel
	}

	private val colorFactory by Delegates.instances<ColorFactory>()
	private val ralColorHelper by Delegates.instances<RalColorHelper>()

	private lateinit var spinner: Spinner
	private lateinit var colorGroups: RecyclerView
	private lateinit var ralGroupsAdapter: ColorGroupsAdapter
	/**
	 * Adapter position of the first visible group, written on every list scroll. It stays null
	 * until the list first scrolls.
	 */
	private var firstPosition: Int? = null

	private lateinit var listener: ColorChooserListener
	private lateinit var groupSmoothScroller: RecyclerView.SmoothScroller
	private lateinit var selectionSmoothScroller: RecyclerView.SmoothScroller
	private lateinit var layoutManager: LinearLayoutManager

	var ralColorChooserViewModel: RalColorChooserViewModel? = null

	private var selectedRalColor: RalColor? = null
	/**
	 * Stays true until the delayed initial scroll has run. While it is true, spinner picks do not
	 * move the list.
	 */
	private var initialScrolling = true

	private val IGNORE_LISTENER = "ignoreListener"

	private fun setupSpinner() {
		spinner = findViewById(R.id.spinner)

		val adapter = ArrayAdapter<String>(context, R.layout.item_ral_group_spinner, context.resources.getStringArray(R.array.ral_group_names))
		spinner.adapter = adapter
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				if (firstPosition == null || position != firstPosition) { // to ignore initial selection (which is first item)
					// A spinner pick scrolls the list only once some color is selected and the
					// initial scroll has finished.
					if (!initialScrolling && selectedRalColor != null) {
						// A null or IGNORE_LISTENER tag swallows exactly one selection. The tag is
						// reset to "" so that later picks scroll the list.
						if (spinner.tag == null || spinner.tag == IGNORE_LISTENER) {
							spinner.tag = ""
							return
						}
						// The spinner index is used directly as the adapter position, so the group
						// names array must be in the same order as the groups list.
						groupSmoothScroller.targetPosition = position
						layoutManager.startSmoothScroll(groupSmoothScroller)
					}
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

		}
	}

	private fun setupRalGroups() {
		colorGroups = findViewById(R.id.color_groups)

		// A tap passes RAL mode with callListeners true and no other flags. The listener is
		// notified, but none of the scroll branches in selectRalColor runs, so the list stays
		// where it is.
		ralGroupsAdapter = ColorGroupsAdapter(context) { ralColor -> selectRalColor(ralColor, Mode.RAL, true, false, false) }
		ralGroupsAdapter.setHasStableIds(true)
		colorGroups.adapter = ralGroupsAdapter
		layoutManager = LinearLayoutManager(context)
		colorGroups.layoutManager = layoutManager
		colorGroups.itemAnimator = null // no item animations on submit

		// submitting observed groups to ralGroupsAdapter while preserving layout manager state
		ralColorChooserViewModel!!.ralGroups.observe(context as LifecycleOwner, Observer {
			if (it != null) {
				// The layout state is saved before the diff and restored in the commit callback,
				// so that submitting new groups does not shift the scroll position.
				val savedRecyclerLayoutState = colorGroups.layoutManager?.onSaveInstanceState()
				ralGroupsAdapter.submitList(it) { colorGroups.layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState) }
			}
		})

		groupSmoothScroller = object : LinearSmoothScroller(context) {
			// Moves the start-aligned target by the spinner height, given in sp and converted to
			// pixels, so the group header is not left under the spinner.
			override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
				return super.calculateDyToMakeVisible(view, snapPreference) - BitmapUtils.spToPx(
					context,
					BitmapUtils.getRawDimension(context, R.dimen.ral_group_spinner_height)
				).toInt()
			}

			override fun getVerticalSnapPreference(): Int {
				return LinearSmoothScroller.SNAP_TO_START
			}
		}

		selectionSmoothScroller = object : LinearSmoothScroller(context) {
			override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
				// Aims at the row that holds the selected color rather than the group top. With no
				// selection it falls back to the spinner-height offset used by
				// groupSmoothScroller.
				return super.calculateDyToMakeVisible(view, snapPreference) - (selectedRalColor?.let { calculateScrollOffset(it) }
					?: BitmapUtils.spToPx(
						context,
						BitmapUtils.getRawDimension(context, R.dimen.ral_group_spinner_height)
					).toInt())
			}

			override fun getVerticalSnapPreference(): Int {
				return LinearSmoothScroller.SNAP_TO_START
			}
		}

		colorGroups.addOnScrollListener(object : RecyclerView.OnScrollListener() { // to synchronize spinner item selection with colorGroups scroll

			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				val currentPosition = layoutManager.findFirstVisibleItemPosition()

				firstPosition = currentPosition

				// The spinner is not updated while either smooth scroller runs, so groups passed
				// along the way do not flash in it. The false argument stops setSelection from
				// animating.
				if (!groupSmoothScroller.isRunning && !selectionSmoothScroller.isRunning) {
					if (spinner.selectedItemId.toInt() != currentPosition) {
						spinner.setSelection(currentPosition, false)
					}
				}
			}

			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				super.onScrollStateChanged(recyclerView, newState)
				// Resetting the tag when the list settles lets the next spinner pick through.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					spinner.tag = ""
				}
			}

		})
	}

	/**
	 * Each notification builds a fresh color from the RAL value, with onColorChanged called before
	 * onColorApplied.
	 */
	private fun selectRalColorInternal(ralColor: RalColor, callListeners: Boolean) {
		selectedRalColor = ralColor

		ralColorChooserViewModel!!.selectColor(ralColor)
		if (callListeners) {
			listener.onColorChanged(colorFactory.buildFromColor(ralColor.color), Mode.RAL)
			listener.onColorApplied(colorFactory.buildFromColor(ralColor.color), Mode.RAL)
		}
	}

	/**
	 * Does nothing if the same color is selected again. The listener fires only when callListeners
	 * is true, the mode is RAL and changingEditIndex is false. No scrolling happens while a
	 * spinner-driven group scroll is running.
	 */
	fun selectRalColor(ralColor: RalColor, currentMode: Mode?, callListeners: Boolean, changingEditIndex: Boolean, isInitial: Boolean) {
		if (selectedRalColor != ralColor) {
			selectRalColorInternal(ralColor, callListeners && currentMode == Mode.RAL && !changingEditIndex)

			if (!groupSmoothScroller.isRunning) {
				val ralGroups = ralColorHelper.ralGroups
				val ralGroup = ralColorHelper.getGroup(ralColor)
				// This is -1 if the color's group is not in ralGroups.
				val ralGroupIndex = ralGroups.indexOf(ralGroup)

				initialScrolling = isInitial

				// The initial and edit-index cases smooth-scroll after 200 ms; only the initial
				// one clears initialScrolling afterwards. With no flags and callListeners false,
				// the list jumps on the next frame instead.
				if (isInitial) {
					colorGroups.postDelayed({
						selectionSmoothScroller.setTargetPosition(ralGroupIndex)
						layoutManager.startSmoothScroll(selectionSmoothScroller)
						initialScrolling = false
					}, 200)
				} else if (changingEditIndex) {
					colorGroups.postDelayed({
						selectionSmoothScroller.setTargetPosition(ralGroupIndex)
						layoutManager.startSmoothScroll(selectionSmoothScroller)
					}, 200)
				} else if (!callListeners) { // callListeners will be true when user selects ral color
					colorGroups.post {
						val scrollOffset = calculateScrollOffset(ralColor)
						selectionSmoothScroller.setTargetPosition(ralGroupIndex)
						// The negative offset puts the group's top scrollOffset pixels above the
						// list's top edge, which brings the color's row into view.
						layoutManager.scrollToPositionWithOffset(ralGroupIndex, -scrollOffset)
						// The tag is cleared one frame later, after the scroll callbacks from the
						// jump have run.
						colorGroups.post {
							spinner.tag = ""
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the spinner height plus one row height for each row above the color's row in its
	 * group. For example, with 4 columns and indexOfColor 5, ceil(6/4) - 1 = 1 row, giving spinner
	 * + 1 × row height; index 0 gives only the spinner height. The !! throws if the color has no
	 * group.
	 */
	private fun calculateScrollOffset(ralColor: RalColor): Int {
		val colorGroup = ralColorHelper.getGroup(ralColor)!!
		val indexOfColor = colorGroup.colors.indexOf(ralColor)
		val listSpinnerHeight = BigDecimal.valueOf(
			BitmapUtils.spToPx(context, BitmapUtils.getRawDimension(context, R.dimen.ral_group_spinner_height)).toDouble()
		)
		val sampleSize = BitmapUtils.getRawDimension(context, R.dimen.color_sample_full_size)
		// Row height is the sample size in dp, plus the name text height in sp, plus the name
		// margin in dp, each converted to pixels.
		val gridItemHeight = BigDecimal.valueOf(BitmapUtils.dpToPx(context, sampleSize).toDouble())
			.add(BigDecimal.valueOf(BitmapUtils.spToPx(context, BitmapUtils.getRawDimension(context, R.dimen.ral_name_text_height)).toDouble()))
			.add(BigDecimal.valueOf(BitmapUtils.dpToPx(context, BitmapUtils.getRawDimension(context, R.dimen.ral_name_text_margin)).toDouble()))

		val noOfColumns = SizeUtils.calculateNoOfColumns(
			context,
			sampleSize,
			BitmapUtils.getRawDimension(context, R.dimen.activity_horizontal_margin)
		)
		// rows above the one holding this color within its group
		val additionalRowsToParentTop = Math.ceil(((1f + indexOfColor) / noOfColumns).toDouble()).toFloat() - 1
		val additionalOffset = gridItemHeight.multiply(BigDecimal.valueOf(additionalRowsToParentTop.toLong()))

		// Converting the sum to Int drops any fraction of a pixel.
		return listSpinnerHeight.add(additionalOffset).toInt()
	}

}
