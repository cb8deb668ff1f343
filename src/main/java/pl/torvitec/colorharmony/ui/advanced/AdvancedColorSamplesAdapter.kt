/*
 * Shows a reorderable list of advanced color samples as cards. submitColorsList wraps each color
 * with its index and a shared flag, and ListAdapter diffs the result with
 * AdvancedColorSampleDiffCallback. onCreateViewHolder inflates a row and makes its reorder handle
 * start a drag in AdvancedActivity. On each bind the holder fills the card in RAL or hex form and
 * tints the text for contrast. Its clicks and long clicks report the holder's current adapter
 * position to the callbacks given to the adapter.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView

import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.renderers.ColorDetailsRenderer
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * The display mode, RAL-name flag and callbacks are fixed per adapter and handed unchanged to
 * every holder it creates.
 */
class AdvancedColorSamplesAdapter(
    private val activity: AdvancedActivity,
    private val mode: Mode,
    private val showRALNames: Boolean,
    private val onClick: (Int) -> Unit,
    private val onRemove: (Int) -> Unit,
    private val onColorDetailsShow: (BottomSheetDialog) -> Unit
) : ListAdapter<AdvancedOrderedColor, AdvancedColorSamplesAdapter.AdvancedColorSampleViewHolder>(
    AdvancedColorSampleDiffCallback
) {

    /**
     * The activity doubles as the holder's context and as the host that starts drags.
     */
    class AdvancedColorSampleViewHolder(
        private val activity: AdvancedActivity,
        val mode: Mode,
        val showRALNames: Boolean,
        itemView: View,
        val onClick: (Int) -> Unit,
        val onRemove: (Int) -> Unit,
        val onColorDetailsShow: (BottomSheetDialog) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView),
        AndroidContextAware {
        /**
         * Reset on every bind to the item's color, so the `!!` reads below always follow an
         * assignment.
         */
        private var currentColor: Int? = null
        private val colorSampleLayout = itemView.findViewById<ConstraintLayout>(R.id.color_sample_layout)
        private val hexValue = itemView.findViewById<TextView>(R.id.hex_value)
        private val ralCode = itemView.findViewById<TextView>(R.id.ral_code)
        private val ralName = itemView.findViewById<TextView>(R.id.ral_name)
        private val colorName = itemView.findViewById<TextView>(R.id.color_name)
        private val colorSample = itemView.findViewById<MaterialCardView>(R.id.color_sample)
        private val colorFactory by Delegates.instances<ColorFactory>()
        private val colorDetailsRenderer by Delegates.instances<ColorDetailsRenderer>()
        /**
         * Public so onCreateViewHolder can attach the drag touch listener.
         */
        val reorderButton = itemView.findViewById<ImageView>(R.id.reorder_button)
        override val context: Context
            get() = activity

        fun bind(color: AdvancedOrderedColor, context: Context, position: Int) {
            currentColor = color.advancedColor.toColor()
            // Text and the reorder icon all get this contrast color so they stay readable over the
            // card background.
            val mostContrastColor = ColorUtil.getMostContrastColor(context, currentColor!!)
            hexValue.setTextColor(mostContrastColor)
            ralCode.setTextColor(mostContrastColor)
            ralName.setTextColor(mostContrastColor)
            colorName.setTextColor(mostContrastColor)
            DrawableCompat.setTint(reorderButton.drawable, mostContrastColor).also { reorderButton.imageTintList }
            val properColor: Color
            // An item's own mode overrides the adapter mode. For example, a null item mode with an
            // adapter in RAL mode takes this branch, showing the RAL code and the RAL hex instead
            // of the item's hex.
            if ((color.advancedColor.mode ?: mode) == Mode.RAL) {
                ralCode.visibility = View.VISIBLE
                val ral = colorFactory.buildFromColor(currentColor!!).ral
                ralCode.text = "  |  " + ral.code
                hexValue.text = ral.hex
                // Only turned visible here. With showRALNames false, the name view keeps its
                // layout state or the GONE set by the hex branch.
                if (showRALNames) {
                    ralName.visibility = View.VISIBLE
                    ralName.text = ral.colorName
                }
                // The card then shows the RAL color rather than the item's exact color.
                properColor = colorFactory.buildFromColor(ral.color)
            } else {
                // Both RAL views are hidden because a recycled holder may last have shown a RAL
                // item.
                ralCode.visibility = View.GONE
                ralName.visibility = View.GONE
                hexValue.text = color.advancedColor.hex
                properColor = colorFactory.buildFromHex(color.advancedColor.hex)
            }
            colorName.text = color.advancedColor.colorName

            // Border and background both use properColor, so RAL items show their RAL color.
            val resources = context.resources
            // Add border to the card view
            ColorUtil.addBorder(resources, colorSample, properColor)
            colorSample.setCardBackgroundColor(properColor.toColor())


            // The long click opens a details dialog that can remove or edit but not reorder.
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            colorSampleLayout.setOnLongClickListener {
                val dialog = colorDetailsRenderer.showColorDetailsDialog(
                    context,
                    properColor,
                    color.advancedColor.mode ?: mode,
                    canRemove = true,
                    canReorder = false,
                    canEdit = true,
                    onRemove = object : ColorDetailsRenderer.DetailsCardListener {
                        override fun onAction(color: Color?) {
                            // bindingAdapterPosition is read when the action fires, so it reflects
                            // any moves since bind.
                            onRemove(bindingAdapterPosition)
                        }
                    },
                    onReorder = null,
                    onEdit = object : ColorDetailsRenderer.DetailsCardListener {
                        override fun onAction(color: Color?) {
                            onClick(bindingAdapterPosition)
                        }

                    }
                )
                // The caller receives the dialog, for example to keep or dismiss it.
                onColorDetailsShow(dialog)
                true
            }
            // A short click goes straight to onClick, the same callback the dialog's edit action
            // uses.
            colorSampleLayout.setOnClickListener {
                onClick(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdvancedColorSampleViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val holder = AdvancedColorSampleViewHolder(
            activity,
            mode,
            showRALNames,
            layoutInflater.inflate(R.layout.recycler_item_color_sample_advanced, parent, false),
            onClick,
            onRemove,
            onColorDetailsShow
        )
        // ACTION_DOWN on the handle starts dragging at once. Returning true consumes every touch
        // event on the handle.
        holder.reorderButton.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                activity.startDragging(holder)
            }
            true
        }
        return holder
    }

    /**
     * The default behavior calls the two-argument overload, so payloads are ignored and the row is
     * fully rebound.
     */
    override fun onBindViewHolder(
        holder: AdvancedColorSampleViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: AdvancedColorSampleViewHolder, position: Int) {
        val item = getItem(position)
        // The activity is passed as the context used for colors and resources.
        holder.bind(item, activity, position)
    }

    /**
     * Each color is wrapped with its list index and the shared flag. For example, [a, b] becomes
     * positions 0 and 1 with colorDetailsDisabled false by default. A null list is passed to
     * submitList as null.
     */
    fun submitColorsList(
        list: List<AdvancedColor>?,
        colorDetailsDisabled: Boolean = false
    ) {
        submitList(list?.mapIndexed { i, color ->
            AdvancedOrderedColor(
                advancedColor = color,
                position = i,
                colorDetailsDisabled = colorDetailsDisabled
            )
        })
    }
}
