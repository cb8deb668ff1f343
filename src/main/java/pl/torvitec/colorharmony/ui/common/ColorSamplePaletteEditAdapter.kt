/*
 * Shows a list of colour samples in a RecyclerView where the selected sample is drawn at double
 * width, and lets each sample be checked, long-pressed for a details dialog, or clicked. Callers
 * feed OrderedColor items through submitList, submitColorsList or submitSelectableColorsList, and
 * ListAdapter diffs them with ColorSamplePaletteEditDiffCallback. Bundle payloads from that diff
 * are read in the three-argument onBindViewHolder, which animates width, swaps the colour or
 * re-arms the long press without a full rebind. Each view holder keeps a copy of its item's state,
 * and the payload path reads and patches that copy. The adapter stores its RecyclerView on attach,
 * and the selection animation needs that reference to scroll.
 */
package pl.torvitec.colorharmony.ui.common

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import kotlin.math.roundToInt
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorSampleUtil
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.renderers.ColorDetailsRenderer
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class ColorSamplePaletteEditAdapter(
    private val activity: Activity,
    var selectedItem: Int,
    private val mode: Mode,
    private val canRemove: Boolean? = false,
    private val canReorder: Boolean? = false,
    private val canSelect: Boolean? = false,
    private val onRemove: ((position: Int) -> Unit)?,
    private val onReorder: (() -> Unit)?,
    private val onSelect: ((position: Int, checked: Boolean) -> Unit)?,
    private val onClick: ((position: Int) -> Unit)?
) : ListAdapter<OrderedColor, ColorSamplePaletteEditAdapter.ColorSamplePaletteEditViewHolder>(ColorSamplePaletteEditDiffCallback) {

    /**
     * Assigned only in onAttachedToRecyclerView. animateSelectedChange reads it when the last
     * colour is selected, so that animation must not run before the adapter is attached, or
     * lateinit access throws.
     */
    private lateinit var mRecyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * Each holder receives the adapter's selectedItem as it stands at creation, and a later
     * selectItem call does not reach holders that already exist. Null permission flags become
     * false here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorSamplePaletteEditViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_item_color_sample_palette_edit, parent, false)
        return ColorSamplePaletteEditViewHolder(
            activity,
            view,
            selectedItem,
            mode,
            canRemove ?: false,
            canReorder ?: false,
            canSelect ?: false,
            onRemove,
            onReorder,
            onSelect,
            onClick
        )
    }

    /**
     * Only the first payload is read, and it must be a Bundle. For example, a bundle holding only
     * "selected" animates the width and skips the full bind. A bundle with "selected" and "color"
     * animates the width and then does a full bind, because notCustomUpdate becomes true and the
     * colour-only branch needs a single key. A bundle with only unknown keys leaves
     * notCustomUpdate true, so it also gets a full bind.
     */
    override fun onBindViewHolder(holder: ColorSamplePaletteEditViewHolder, position: Int, payloads: MutableList<Any>) {
        var notCustomUpdate = true
        // Every bound holder is marked as not recyclable, so RecyclerView keeps it for its own
        // position. Widths and listeners set on it by animations and binds stay on that holder.
        holder.setIsRecyclable(false)

        if (payloads.size > 0) {
            val bundle = payloads[0] as Bundle
            if (bundle.containsKey("selected")) {
                updatePadding(holder)
                animateSelectedChange(holder, bundle.get("selected") as Boolean)
                notCustomUpdate = bundle.containsKey("color")
            }
            if (bundle.containsKey("colorDetailsDisabled")) {
                // The OrderedColor is rebuilt from the holder's current copy, and only
                // colorDetailsDisabled comes from the payload. Missing fields fall back to white,
                // position 0 and false flags. lastColor is worked out again by comparing the
                // stored position with the endIndex saved at the last full bind.
                holder.changeOnLongClick(
                    OrderedColor(
                        holder.currentOrderedColor?.color ?: "#FFFFFF",
                        holder.currentOrderedColor?.position ?: 0,
                        holder.currentOrderedColor?.selected ?: false,
                        holder.currentOrderedColor?.checked ?: false,
                        holder.currentOrderedColor?.canCheck ?: false,
                        bundle.getBoolean("colorDetailsDisabled"),
                        (holder.currentOrderedColor?.position == holder.endIndex)
                    )
                )
                // The background changes after 250 ms, the same length as the selection animation,
                // whose end listener sets the same two backgrounds.
                holder.itemView.postDelayed({
                    if (bundle.getBoolean("colorDetailsDisabled"))
                        holder.itemView.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
                    else
                        holder.itemView.setBackgroundColor(activity.resources.getColor(R.color.background))
                }, 250)
                notCustomUpdate = bundle.containsKey("color")
            }
            // The colour-only fast path applies only when "color" is the bundle's only key. When
            // "color" comes with other keys, the colour reaches the view through the full bind
            // instead.
            if (bundle.containsKey("color") && bundle.size() == 1) {
                holder.changeColor(bundle.getString("color") ?: "#FFFFFF")
                notCustomUpdate = false
            }

            // "checked" and "canCheck" always force a full bind, because the check button is only
            // configured inside bind and setupSelecting.
            if (notCustomUpdate || bundle.containsKey("checked") || bundle.containsKey("canCheck"))
                onBindViewHolder(holder, position)
        } else
            super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * colorUpdate is computed before bind overwrites currentOrderedColor. The selected width is
     * therefore set only for a fresh holder or a changed colour. Rebinding a selected item with
     * the same colour leaves the width it already has.
     */
    override fun onBindViewHolder(holder: ColorSamplePaletteEditViewHolder, position: Int) {
        val color = getItem(position)
        val colorUpdate = holder.currentOrderedColor == null || holder.currentOrderedColor?.color != color.color
        holder.bind(color, position, itemCount - 1, activity)
        if (colorUpdate && color.selected)
            setSelectedSize(holder)
    }

    /**
     * Sets the width a selection animation ends at. For example, with size 100 and padding 20 a
     * middle item gets 200 + 20 = 220, and the first or last item gets 220 + 10 = 230, matching
     * the animated end values.
     */
    fun setSelectedSize(holder: ColorSamplePaletteEditViewHolder) {
        val colorSampleSize = Math.round(ColorSampleUtil.getColorSampleSize(activity))
        val colorSamplePadding = Math.round(ColorSampleUtil.getColorSamplePadding(activity))
        val params: ViewGroup.LayoutParams =
            holder.itemView.layoutParams
        params.width = colorSampleSize * 2 + colorSamplePadding
        if (holder.absoluteAdapterPosition == 0 || holder.absoluteAdapterPosition == itemCount - 1)
            params.width += (0.5f * colorSamplePadding).roundToInt()
        holder.itemView.layoutParams = params
        updatePadding(holder)
        holder.itemView.requestLayout()
    }

    fun updatePadding(viewHolder: ColorSamplePaletteEditViewHolder) {
        // margin is half the padding, rounded. With padding 20, margin is 10: the first item gets
        // 20 on its left and 10 elsewhere, the last item gets 20 on its right, and the others get
        // 10 all round.
        val margin = ((ColorSampleUtil.getColorSamplePadding(activity) / 2).roundToInt())

        if (viewHolder.absoluteAdapterPosition == 0)
            viewHolder.itemView.setPadding(margin * 2, margin, margin, margin)
        else if (viewHolder.absoluteAdapterPosition == itemCount - 1)
            viewHolder.itemView.setPadding(margin, margin, margin * 2, margin)
        else
            viewHolder.itemView.setPadding(margin, margin, margin, margin)
    }

    /**
     * A 0 to 1 fraction drives the width over 250 ms with ease-in-out. Selecting grows the width
     * from size + padding to 2·size + padding, and the end items get 0.5·padding extra. With size
     * 100 and padding 20, a middle item goes from 120 to 220 and an end item from 130 to 230.
     * Deselecting runs the same values in reverse.
     */
    fun animateSelectedChange(holder: ColorSamplePaletteEditViewHolder, selected: Boolean) {
        val colorSampleSize = Math.round(ColorSampleUtil.getColorSampleSize(activity))
        val colorSamplePadding = Math.round(ColorSampleUtil.getColorSamplePadding(activity))
        val valueAnimator = ValueAnimator.ofFloat(0.toFloat(), 1.toFloat())
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()

        valueAnimator.addUpdateListener { animation ->
            if (selected) {
                // At the end positions, padding uses integer halves of colorSamplePadding, with
                // the full padding on the outer side.
                if (holder.absoluteAdapterPosition == 0 || holder.absoluteAdapterPosition == itemCount - 1) {
                    val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
                    params.width =
                        Math.round(1f * colorSampleSize * (animation.animatedFraction + 1f) + colorSamplePadding * 1.5f)
                    holder.itemView.layoutParams = params
                    if (holder.absoluteAdapterPosition == 0)
                        holder.itemView.setPadding(
                            colorSamplePadding,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2
                        )
                    else
                        holder.itemView.setPadding(
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding,
                            colorSamplePadding / 2
                        )

                } else {
                    val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
                    params.width = Math.round(1f * colorSampleSize * (animation.animatedFraction + 1f) + colorSamplePadding)
                    holder.itemView.layoutParams = params
                    holder.itemView.setPadding(
                        colorSamplePadding / 2,
                        colorSamplePadding / 2,
                        colorSamplePadding / 2,
                        colorSamplePadding / 2
                    )
                }
            } else {
                if (!selected) {
                    if (holder.absoluteAdapterPosition == 0 || holder.absoluteAdapterPosition == itemCount - 1) {
                        val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
                        // Here 2f − fraction shrinks the sample from double to single width. The
                        // fixed padding share stays the same as in the growing case.
                        params.width =
                            Math.round(1f * colorSampleSize * (2f - animation.animatedFraction) + colorSamplePadding * 1.5f)
                        holder.itemView.layoutParams = params
                        if (holder.absoluteAdapterPosition == 0)
                            holder.itemView.setPadding(
                                colorSamplePadding,
                                colorSamplePadding / 2,
                                colorSamplePadding / 2,
                                colorSamplePadding / 2
                            )
                        else
                            holder.itemView.setPadding(
                                colorSamplePadding / 2,
                                colorSamplePadding / 2,
                                colorSamplePadding,
                                colorSamplePadding / 2
                            )
                    } else {
                        val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
                        params.width =
                            Math.round(1f * colorSampleSize * (2f - animation.animatedFraction) + colorSamplePadding)
                        holder.itemView.layoutParams = params
                        holder.itemView.setPadding(
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2
                        )
                    }
                } else {
                    val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
                    if (holder.isSelected) {
                        params.width = colorSampleSize * 2
                    } else {
                        params.width = colorSampleSize
                    }

                    if (holder.absoluteAdapterPosition == 0) {
                        holder.itemView.setPadding(
                            colorSamplePadding,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2
                        )
                        params.width += Math.round(1.5f * colorSamplePadding)
                    } else {
                        holder.itemView.setPadding(
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2,
                            colorSamplePadding / 2
                        )
                        params.width += colorSamplePadding
                    }

                    holder.itemView.layoutParams = params
                }
            }

            // When the holder carries the last colour and is being selected, every frame asks the
            // RecyclerView to scroll to the position after it, so the widening item is pulled into
            // view.
            if (selected && holder.currentOrderedColor?.lastColor == true)
                mRecyclerView.scrollToPosition(holder.absoluteAdapterPosition + 1)

            holder.itemView.requestLayout()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {}

            // The background is chosen from the holder's colorDetailsDisabled flag, which the last
            // bind or long-click update set.
            override fun onAnimationEnd(animation: Animator) {
                if (holder.colorDetailsDisabled)
                    holder.itemView.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
                else
                    holder.itemView.setBackgroundColor(activity.resources.getColor(R.color.background))
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        valueAnimator.duration = 250L
        valueAnimator.start()
    }

    /**
     * Only stores the index and notifies nothing. It affects the selected flag built by the next
     * submitColorsList or submitSelectableColorsList call, and holders created after the call.
     */
    fun selectItem(position: Int) {
        selectedItem = position
    }

    /**
     * selectedItem is stored before the list is handed to ListAdapter. The items pass through
     * unchanged, so their selected flags must already agree with selectedItem.
     */
    fun submitList(orderedColors: List<OrderedColor>?, selectedItem: Int) {
        this.selectedItem = selectedItem
        super.submitList(orderedColors)
    }

    /**
     * Each hex string becomes an unchecked, checkable OrderedColor with its index as position. For
     * example, with three colours and selectedItem 1, item 1 is selected and item 2 is flagged as
     * last. A null list is passed on as null.
     */
    fun submitColorsList(colors: List<String>?, colorDetailsDisabled: Boolean = false) {
        super.submitList(colors?.mapIndexed { index, color ->
            OrderedColor(
                color,
                index,
                index == selectedItem,
                false,
                true,
                colorDetailsDisabled,
                index == colors.size - 1
            )
        })
    }

    /**
     * Same mapping as submitColorsList, except that checked and canCheck come from each
     * SelectableColor.
     */
    fun submitSelectableColorsList(colors: List<SelectableColor>?, colorDetailsDisabled: Boolean = false) {
        super.submitList(colors?.mapIndexed { index, color ->
            OrderedColor(
                color.color,
                index,
                index == selectedItem,
                color.checked,
                color.canCheck,
                colorDetailsDisabled,
                index == colors.size - 1
            )
        })
    }

    /**
     * Holds the state one item had at its last bind, because payload updates patch the views
     * without rebinding. The payload path reads currentOrderedColor and endIndex to rebuild items,
     * and changeColor reads isChecked and canCheck to restyle the check button.
     */
    class ColorSamplePaletteEditViewHolder(
        internal val activity: Activity,
        itemView: View,
        var selectedItem: Int,
        val mode: Mode,
        val canRemove: Boolean,
        val canReorder: Boolean,
        val canSelect: Boolean,
        val onRemove: ((position: Int) -> Unit)?,
        val onReorder: (() -> Unit)?,
        val onSelect: ((position: Int, checked: Boolean) -> Unit)?,
        val onClick: ((position: Int) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView), AndroidContextAware {

        override val context: Context
            get() = activity

        private val colorFactory by Delegates.instances<ColorFactory>()
        internal val colorDetailsRenderer by Delegates.instances<ColorDetailsRenderer>()

        val colorSample: View = itemView.findViewById(R.id.color_sample)
        val cardView: MaterialCardView = itemView.findViewById(R.id.cardview)
        val actionButton: ImageView = itemView.findViewById(R.id.action_button)
        /**
         * Holds the parsed ARGB value of the current hex. It stays null until the first bind, and
         * clicks are ignored while it is null.
         */
        var currentColor: Int? = null
        var currentOrderedColor: OrderedColor? = null
        var isSelected = false
        var isChecked = false
        var canCheck = true
        var colorDetailsDisabled = false
        /**
         * Holds itemCount − 1 as of the last full bind. It decides which position counts as the
         * last item for padding and for lastColor.
         */
        var endIndex = 0

        /**
         * The height is size + 2·margin, and the width is the same unless a selected item already
         * has a set width. End items get one extra margin of width. With size 100 and padding 20,
         * margin is 10, so the height is 120, a middle width is 120 and an end width is 130.
         * Color.parseColor throws on a string it cannot parse.
         */
        fun bind(color: OrderedColor, position: Int, endIndex: Int, activity: Activity) {
            currentOrderedColor = color
            currentColor = Color.parseColor(color.color)
            isSelected = color.selected
            isChecked = color.checked
            canCheck = color.canCheck
            this.endIndex = endIndex
            itemView.visibility = View.VISIBLE

            colorSample.setBackgroundColor(currentColor ?: Color.WHITE)
            colorDetailsDisabled = color.colorDetailsDisabled
            val colorSampleSize = Math.round(ColorSampleUtil.getColorSampleSize(activity))
            val params: ViewGroup.MarginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            val margin = (ColorSampleUtil.getColorSamplePadding(activity)).roundToInt() / 2

            // A positive width on a selected item is kept so that a rebind does not undo the
            // double width. MATCH_PARENT and WRAP_CONTENT are negative, so layout defaults never
            // count as kept.
            val keepWidth = params.width > 0 && isSelected
            if (!keepWidth)
                params.width = (colorSampleSize + margin * 2)
            params.height = colorSampleSize + margin * 2

            if (position == 0 || position == endIndex) {
                if (position == 0)
                    itemView.setPadding(margin * 2, margin, margin, margin)
                else
                    itemView.setPadding(margin, margin, margin * 2, margin)
                if (!keepWidth)
                    params.width = params.width + margin
            } else {
                itemView.setPadding(margin, margin, margin, margin)
            }
            itemView.layoutParams = params

            // The click reports the holder's current position: a removed colour shifts the holders
            // after it, which a colour-only update does not bind again.
            itemView.setOnClickListener {
                if (currentColor != null) {
                    onClick?.invoke(bindingAdapterPosition)
                }
            }

            // The border is derived from the colour itself, and the same colour instance supplies
            // the accessibility description.
            val colorInstance = colorFactory.buildFromHex(color.color)
            ColorUtil.addBorder(
                activity.resources,
                cardView,
                colorInstance
            )

            colorSample.contentDescription = colorInstance.hex

            // changeOnLongClick also stores the item as currentOrderedColor again.
            changeOnLongClick(color)

            // The check control is wired only when selecting is enabled and this item is not the
            // selected one. Its icon is tinted with the colour that contrasts most with the
            // sample.
            if (canSelect && !isSelected)
                setupSelecting(position, ColorUtil.getMostContrastColor(context, colorInstance.toColor()), color.checked, canCheck)
        }

        /**
         * position and checked are captured when the listener is made. A click reports the flipped
         * state through onSelect and then re-arms the listener with that flipped state, so the
         * next click flips it back. The check state lives in this listener chain, not in
         * isChecked.
         */
        fun setupSelecting(position: Int, textColor: Int, checked: Boolean, canCheck: Boolean) {
            actionButton.visibility = View.VISIBLE
            setActionButtonState(textColor, checked, canCheck)

            cardView.setOnClickListener {
                if (onSelect != null && canCheck) {
                    onSelect.invoke(position, !checked)
                    setupSelecting(position, textColor, !checked, canCheck)
                }
                setActionButtonState(textColor, !checked, canCheck)
            }
        }

        /**
         * With canCheck false the icon is cleared. Otherwise the icon is a check or an add sign,
         * tinted with textColor.
         */
        fun setActionButtonState(textColor: Int, checked: Boolean, canCheck: Boolean) {
            if (canCheck) {
                if (checked)
                    actionButton.setImageResource(R.drawable.ic_check)
                else
                    actionButton.setImageResource(R.drawable.ic_add)

                DrawableCompat.setTint(
                    actionButton.drawable,
                    textColor
                )
            } else
                actionButton.setImageDrawable(null)
        }

        /**
         * Serves the colour-only payload path. The holder must already have been bound, because
         * currentOrderedColor is dereferenced with !! and would throw if null. The check icon
         * keeps the isChecked and canCheck from the last bind and only takes a new contrast tint.
         */
        fun changeColor(color: String) {
            currentColor = Color.parseColor(color)
            currentOrderedColor?.color = color
            colorSample.setBackgroundColor(currentColor ?: Color.WHITE)
            val colorInstance = colorFactory.buildFromHex(color)
            ColorUtil.addBorder(
                activity.resources,
                cardView,
                colorInstance
            )
            changeOnLongClick(currentOrderedColor!!)
            setActionButtonState(
                ColorUtil.getMostContrastColor(activity, color),
                isChecked,
                canCheck
            )
        }

        /**
         * The colour instance is built once when the listener is set. A long press always consumes
         * the event, even when details are disabled. Otherwise it opens the details dialog with
         * remove and reorder actions, which are gated by canRemove and canReorder.
         */
        fun changeOnLongClick(color: OrderedColor) {
            currentOrderedColor = color
            val colorInstance = colorFactory.buildFromHex(color.color)
            itemView.setOnLongClickListener {
                if (!color.colorDetailsDisabled)
                    colorDetailsRenderer.showColorDetailsDialog(activity, colorInstance, mode, canRemove, canReorder, false,
                        object : ColorDetailsRenderer.DetailsCardListener {
                            override fun onAction(color: pl.torvitec.colorharmony.colors.domain.Color?) {
                                // Reports the holder's position at the moment the action fires,
                                // not the position captured at bind.
                                onRemove?.invoke(this@ColorSamplePaletteEditViewHolder.position)
                            }
                        },
                        object : ColorDetailsRenderer.DetailsCardListener {
                            override fun onAction(color: pl.torvitec.colorharmony.colors.domain.Color?) {
                                onReorder?.invoke()
                            }
                        },
                        null)

                return@setOnLongClickListener true
            }

        }
    }
}
