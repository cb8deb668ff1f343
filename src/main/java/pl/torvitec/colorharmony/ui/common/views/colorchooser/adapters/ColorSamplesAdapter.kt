/*
 * Renders one grid cell per RalColorSelection: the colour's code, a swatch filled with the colour,
 * a border built from it, and a check icon when selected. The adapter passes its context and click
 * callback into each RalColorViewHolder. bind stores the current selection, so the click listener,
 * attached once when the holder is created, reports the colour bound at the moment of the tap.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.RalColor
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.utils.ColorUtil
import pl.torvitec.colorharmony.ui.common.views.colorchooser.models.RalColorSelection
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class ColorSamplesAdapter(private val context: Context, private val onClick: (color: RalColor) -> Unit) :

    ListAdapter<RalColorSelection, ColorSamplesAdapter.RalColorViewHolder>(RalColorSelectionDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RalColorViewHolder =
        RalColorViewHolder(
            context,
            LayoutInflater.from(parent.context).inflate(
                R.layout.recycler_item_ral_color_sample,
                parent,
                false
            ),
            onClick
        )

    override fun onBindViewHolder(holder: RalColorViewHolder, position: Int) {
        holder.bind(getItem(position), context)
    }

    /**
     * Ids equal positions. ColorGroupsAdapter enables stable ids, so an id names a grid slot
     * rather than a colour.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class RalColorViewHolder(val c: Context, itemView: View, val onClick: (color: RalColor) -> Unit) :
        RecyclerView.ViewHolder(itemView), AndroidContextAware {
        /**
         * Set by bind and read by the click listener, so a tap before the first bind would throw.
         */
        private lateinit var currentRalColorSelection: RalColorSelection
        private val cardview: MaterialCardView = itemView.findViewById(R.id.cardview)
        private val colorName: TextView = itemView.findViewById(R.id.color_name)
        private val colorSample: ImageView = itemView.findViewById(R.id.color_sample)
        private val selected: ImageView = itemView.findViewById(R.id.selected_icon)
        /**
         * The ColorFactory comes from the Delegates.instances property delegate and builds the
         * colour passed to addBorder.
         */
        private val colorFactory by Delegates.instances<ColorFactory>()

        init {
            itemView.setOnClickListener { onClick(currentRalColorSelection.ralColor) }
        }

        fun bind(ralColorSelection: RalColorSelection, context: Context) {
            currentRalColorSelection = ralColorSelection
            colorName.text = ralColorSelection.ralColor.code
            colorSample.setBackgroundColor(ralColorSelection.ralColor.color)
            // The hex string serves as the swatch's accessibility description.
            colorSample.contentDescription = ralColorSelection.ralColor.hex
            ColorUtil.addBorder(
                context.resources,
                cardview,
                colorFactory.buildFromColor(ralColorSelection.ralColor.color)
            )
            // Holders are recycled, so both branches must set visibility. Without the GONE branch,
            // a cell that once showed a selected colour would keep its check icon for an
            // unselected one.
            if (ralColorSelection.selected) {
                selected.visibility = View.VISIBLE
                DrawableCompat.setTint(
                    selected.drawable,
                    ColorUtil.getMostContrastColor(
                        context,
                        ralColorSelection.ralColor.color
                    )
                )
            } else {
                selected.visibility = View.GONE
            }
        }

        /**
         * Satisfies AndroidContextAware with the context given at construction, which is the
         * adapter's context, not the item view's.
         */
        override val context: Context get() = c
    }
}
