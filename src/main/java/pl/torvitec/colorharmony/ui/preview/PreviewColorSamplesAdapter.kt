/*
 * Binds a list of palette colours into sample cards, one card per colour. The adapter builds each
 * holder with its own context, mode and RAL-name flag. bind fills the card with either the RAL
 * entry or the plain hex value and paints the swatch. A long press on the card opens a detail
 * dialog for the colour shown.
 */
package pl.torvitec.colorharmony.ui.preview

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
import pl.torvitec.colorharmony.colors.domain.AdvancedColor
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.renderers.ColorDetailsRenderer
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

/**
 * Items arrive through ListAdapter.submitList and are diffed with PreviewColorSampleDiffCallback;
 * context, mode and showRALNames are fixed for the adapter's life and copied into every holder.
 */
class PreviewColorSamplesAdapter(
    private val context: Context,
    private val mode: Mode,
    private val showRALNames: Boolean
) : ListAdapter<AdvancedColor, PreviewColorSamplesAdapter.PreviewColorSampleViewHolder>(
    PreviewColorSampleDiffCallback
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PreviewColorSampleViewHolder {
        return PreviewColorSampleViewHolder(
            context,
            mode,
            showRALNames,
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_color_sample_preview, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PreviewColorSampleViewHolder, position: Int) {
        // The holder's bind receives the adapter's context, the same one the holder was built
        // with.
        val color = getItem(position)
        holder.bind(color, context)
    }

    class PreviewColorSampleViewHolder(
        override val context: Context,
        val mode: Mode,
        val showRALNames: Boolean,
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView), AndroidContextAware {

        private val colorSampleLayout: ConstraintLayout =
            itemView.findViewById(R.id.color_sample_layout)
        private val hexValue: TextView = itemView.findViewById(R.id.hex_value)
        private val ralCode: TextView = itemView.findViewById(R.id.ral_code)
        private val ralName: TextView = itemView.findViewById(R.id.ral_name)
        private val colorName: TextView = itemView.findViewById(R.id.color_name)
        private val colorSample: MaterialCardView = itemView.findViewById(R.id.color_sample)

        private val colorFactory: ColorFactory by Delegates.instances()
        private val colorDetailsRenderer: ColorDetailsRenderer by Delegates.instances()
        /**
         * Packed colour of the item last bound; it is set at the start of bind so the non-null
         * assertion below holds.
         */
        private var currentColor: Int? = null

        fun bind(color: AdvancedColor, context: Context) {
            this.currentColor = color.toColor()

            // Text contrast is taken from the item's own colour, before the RAL-or-hex choice
            // below picks the swatch colour.
            val mostContrastColor = ColorUtil.getMostContrastColor(context, this.currentColor!!)
            hexValue.setTextColor(mostContrastColor)
            ralCode.setTextColor(mostContrastColor)
            ralName.setTextColor(mostContrastColor)
            colorName.setTextColor(mostContrastColor)

            val properColor: Color

            // Colour shown in the sample depends on the colour's own mode, falling back to the adapter mode
            if ((color.mode ?: mode) == Mode.RAL) {
                // In this branch the code, hex and optional name all come from the item's RAL
                // entry, not from its own hex.
                ralCode.visibility = View.VISIBLE
                ralCode.text = "  |  ${color.ral.code}"
                hexValue.text = color.ral.hex
                // The name row is made visible and filled only when the adapter was built with
                // showRALNames.
                if (showRALNames) {
                    ralName.visibility = View.VISIBLE
                    ralName.text = color.ral.colorName
                }
                // Rebuilds a Color from the RAL entry so the swatch, border and dialog all show
                // the RAL colour.
                properColor = colorFactory.buildFromColor(color.ral.color)
            } else {
                // Both RAL rows are hidden here so a recycled holder does not keep text from an
                // earlier RAL item.
                ralCode.visibility = View.GONE
                ralName.visibility = View.GONE
                hexValue.text = color.hex
                properColor = color.color
            }

            colorName.text = color.colorName
            colorSample.setCardBackgroundColor(properColor.toColor())
            ColorUtil.addBorder(context.resources, colorSample, properColor)
            // The listener is replaced on every bind, so a recycled holder opens the dialog for
            // its current item; returning true consumes the long click.
            colorSampleLayout.setOnLongClickListener {
                colorDetailsRenderer.showColorDetailsDialog(context, properColor, color.mode ?: mode)
                true
            }
        }
    }
}
