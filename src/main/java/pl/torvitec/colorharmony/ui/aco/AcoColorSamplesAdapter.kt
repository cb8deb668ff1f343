/*
 * Shows a list of named colors as swatch rows. Each row gets the row color as its background and
 * text in a contrasting color. Each row shows the hex code and, if there is one, the color name. A
 * long press opens a details dialog for the color. The adapter keeps the differ from
 * AcoColorSampleDiffCallback and the context it was built with, and passes that context to each
 * holder it creates and binds.
 */
package pl.torvitec.colorharmony.ui.aco

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.NamedColor
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.renderers.ColorDetailsRenderer
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class AcoColorSamplesAdapter(
    private val context: Context
) : ListAdapter<NamedColor, AcoColorSamplesAdapter.AcoColorSampleViewHolder>(
    AcoColorSampleDiffCallback
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AcoColorSampleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_item_color_sample_preview, parent, false)
        // Holders get the adapter's context, not parent.context; bind also receives that same
        // context.
        return AcoColorSampleViewHolder(context, view)
    }

    override fun onBindViewHolder(holder: AcoColorSampleViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, context)
    }

    /**
     * Looks up its child views once, when it is built, and then reuses them each time it is bound.
     */
    class AcoColorSampleViewHolder(
        override val context: Context,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), AndroidContextAware {

        private var currentColor: NamedColor? = null
        private val colorSampleLayout: ConstraintLayout = itemView.findViewById(R.id.color_sample_layout)
        private val hexValue: TextView = itemView.findViewById(R.id.hex_value)
        private val ralCode: TextView = itemView.findViewById(R.id.ral_code)
        private val colorName: TextView = itemView.findViewById(R.id.color_name)
        private val colorSample: MaterialCardView = itemView.findViewById(R.id.color_sample)
        private val colorDetailsRenderer: ColorDetailsRenderer by Delegates.instances()

        /**
         * Every visual property is set again on each call because recycled holders keep the
         * previous row's state.
         */
        fun bind(color: NamedColor, context: Context) {
            currentColor = color

            colorSampleLayout.setBackgroundColor(color.toColor())
            colorSampleLayout.contentDescription = color.hex
            // One contrast color is used for both text views, so both stay readable on the swatch
            // background.
            val mostContrastColor = ColorUtil.getMostContrastColor(context, color.toColor())
            hexValue.setTextColor(mostContrastColor)
            colorName.setTextColor(mostContrastColor)
            // A blank name only clears the text; the view keeps whatever visibility an earlier
            // bind gave it.
            if (color.colorName.isNotBlank()) {
                colorName.visibility = TextView.VISIBLE
                colorName.text = color.colorName
            } else {
                colorName.text = ""
            }
            hexValue.text = color.hex
            // Passes the whole color, not just its int, so the border can depend on the color
            // itself.
            ColorUtil.addBorder(context.resources, colorSample, color)
            // The listener is replaced on each bind, so the dialog always shows the color this row
            // last bound. Returning true marks the long press as handled.
            colorSampleLayout.setOnLongClickListener {
                colorDetailsRenderer.showColorDetailsDialog(context, color, Mode.RGB)
                true
            }
        }


    }
}
