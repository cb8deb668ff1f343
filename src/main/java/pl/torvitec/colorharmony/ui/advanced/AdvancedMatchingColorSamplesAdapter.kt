/*
 * Shows SelectableColor items as square swatches filled with their parsed hex colour. Each swatch
 * has an action icon tinted with the colour's most contrasting colour: a check when checked, a
 * plus when it can be checked, and none when it cannot. The border comes from a Color built from
 * the hex, or from its RAL colour in RAL mode. A click only does something when canCheck is set.
 * It then flips the icon, reports the colour and the negated checked flag to onClick, and logs an
 * event.
 */
package pl.torvitec.colorharmony.ui.advanced

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import pl.torvitec.colorharmony.AdvancedActivity
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.SelectableColor
import pl.torvitec.colorharmony.ui.common.renderers.ColorDetailsRenderer
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * size is the pixel width and height applied to each item view.
 */
class AdvancedMatchingColorSamplesAdapter(
        private val activity: AdvancedActivity,
        private val viewModel: AdvancedViewModel,
        private val mode: Mode,
        private val showRALNames: Boolean,
        private val size: Int,
        private val onClick: (color: Color, select: Boolean) -> Unit
) : ListAdapter<SelectableColor, AdvancedMatchingColorSamplesAdapter.AdvancedMatchingColorSampleViewHolder>(AdvancedMatchingColorSampleDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvancedMatchingColorSamplesAdapter.AdvancedMatchingColorSampleViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_advanced_matching_color, parent, false)
        return AdvancedMatchingColorSamplesAdapter.AdvancedMatchingColorSampleViewHolder(activity, viewModel, mode, showRALNames, size, itemView, onClick)
    }

    override fun onBindViewHolder(holder: AdvancedMatchingColorSamplesAdapter.AdvancedMatchingColorSampleViewHolder, position: Int) {
        val color = getItem(position)
        // The activity is passed as the Context used for the contrast and border resources.
        holder.bind(color, activity)
    }

    class AdvancedMatchingColorSampleViewHolder(
            private val activity: AdvancedActivity,
            private val viewModel: AdvancedViewModel,
            val mode: Mode,
            val showRALNames: Boolean,
            val size: Int,
            itemView: View,
            val onClick: (color: Color, select: Boolean) -> Unit
    ) : RecyclerView.ViewHolder(itemView), AndroidContextAware {

        private val colorFactory: ColorFactory by Delegates.instances()
        private val colorDetailsRenderer: ColorDetailsRenderer by Delegates.instances()
        /**
         * The colour as parsed from the item's string.
         */
        private var currentColor: Int? = null
        private var selected: Boolean = false
        private val colorSampleContainer: MaterialCardView = itemView.findViewById(R.id.cardview)
        private val colorSample: View = itemView.findViewById(R.id.color_sample)
        private val actionButton: ImageView = itemView.findViewById(R.id.action_button)

        fun bind(color: SelectableColor, context: Context) {
            // parseColor throws IllegalArgumentException if the string is not a colour it
            // understands.
            currentColor = android.graphics.Color.parseColor(color.color)
            colorSample.setBackgroundColor(currentColor!!)
            val mostContrastColor = ColorUtil.getMostContrastColor(context, currentColor!!)

            // Tints the icon left from the previous bind; setActionButtonState then sets and tints
            // the right one.
            if (actionButton.drawable != null) {
                DrawableCompat.setTint(actionButton.drawable, mostContrastColor)
            }
            setupActionButtonState(actionButton, mostContrastColor, color.color, color.checked, color.canCheck)

            val colorToBuild: Any
            // In RAL mode the hex is built into a Color, its RAL entry's colour is taken, and that
            // is rebuilt into a Color. The border then follows the RAL colour, not the exact hex.
            val returnedColor = if (mode == Mode.RAL) {
                colorToBuild = colorFactory.buildFromHex(color.color).ral.color
                colorFactory.buildFromColor(colorToBuild)
            } else {
                colorToBuild = color.color
                colorFactory.buildFromHex(colorToBuild)
            }

            ColorUtil.addBorder(context.resources, colorSampleContainer, returnedColor)
            // RecyclerView supplies MarginLayoutParams subclasses, so the cast holds inside a
            // RecyclerView.
            val itemLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            itemLayoutParams.width = size
            itemLayoutParams.height = size
            itemView.layoutParams = itemLayoutParams
            // 10 raw pixels, not density-scaled.
            itemView.setPadding(10, 10, 10, 10)
            // The bound item's checked flag is not changed here. The new state lasts only if the
            // callback leads to a new list being submitted.
            itemView.setOnClickListener {
                if (color.canCheck) {
                    setActionButtonState(actionButton, mostContrastColor, !color.checked, color.canCheck)
                    onClick(colorFactory.buildFromHex(color.color), !color.checked)
                    activity.logEvent("add_or_matching_color")
                }
            }
        }

        /**
         * Maps checked to a check icon, unchecked to a plus, and canCheck false to no icon.
         */
        fun setActionButtonState(actionButton: ImageView, textColor: Int, checked: Boolean, canCheck: Boolean) {
            if (canCheck) {
                if (checked) {
                    actionButton.setImageResource(R.drawable.ic_check)
                } else {
                    actionButton.setImageResource(R.drawable.ic_add)
                }
                // setImageResource installs a new drawable, so the tint has to be set again.
                DrawableCompat.setTint(actionButton.drawable, textColor)
            } else {
                // With no drawable, the next bind skips the early tint because of the null check.
                actionButton.setImageDrawable(null)
            }
        }

        fun setupActionButtonState(actionButton: ImageView, textColor: Int, colorString: String, checked: Boolean, canCheck: Boolean) {
            val color = colorFactory.buildFromHex(colorString)
            // selected becomes true when the view model finds the colour at any index of zero or
            // more.
            selected = viewModel.findColorPosition(color) >= 0
            setActionButtonState(actionButton, textColor, checked, canCheck)
        }

        /**
         * Supplies the activity as the context for AndroidContextAware.
         */
        override val context get() = activity as Context
    }
}
