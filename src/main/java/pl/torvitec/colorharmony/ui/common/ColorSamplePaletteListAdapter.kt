/*
 * Shows a palette's colors as a horizontal row of equal-width swatches that fill the parent's
 * width. onCreateViewHolder sizes each new item to the parent's measured width divided by the
 * current item count and passes both numbers to the holder. The holder's bind parses the hex,
 * paints the swatch, sets its hex as the content description and widens the last swatch to absorb
 * the rounding remainder. Clicks carry no data and only fire the optional callbacks.
 */
package pl.torvitec.colorharmony.ui.common

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class ColorSamplePaletteListAdapter(
    private val context: Context,
    private val onClick: (() -> Unit)? = null,
    private val onLongClick: (() -> Unit)? = null
) : ListAdapter<String, ColorSamplePaletteListAdapter.ColorSamplePaletteListViewHolder>(ColorSamplePaletteListDiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorSamplePaletteListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_color_sample_palette_list, parent, false)
        // This is integer division, so a 1000 px parent with 3 items gives 333 px per swatch;
        // widths depend on itemCount at the time the holder is created.
        view.layoutParams.width = parent.measuredWidth / itemCount
        view.requestLayout()
        return ColorSamplePaletteListViewHolder(
            context,
            view,
            parent.measuredWidth,
            itemCount,
            onClick,
            onLongClick
        )
    }

    override fun onBindViewHolder(holder: ColorSamplePaletteListViewHolder, position: Int) {
        val swatch = getItem(position)
        holder.bind(swatch, position)
    }

    class ColorSamplePaletteListViewHolder(
        override val context: Context,
        itemView: View,
        val parentWidth: Int,
        val itemCount: Int,
        val onClick: (() -> Unit)?,
        val onLongClick: (() -> Unit)?
    ) : RecyclerView.ViewHolder(itemView),
        AndroidContextAware {

        private val colorSample: ConstraintLayout = itemView.findViewById(R.id.color_sample)

        private var currentColor: Int? = null

        private val colorFactory: ColorFactory by Delegates.instances()

        init {
            itemView.setOnClickListener {
                // Callbacks fire only once a color has been bound, and when a callback is null the
                // click is ignored.
                currentColor?.let { onClick?.invoke() }
            }
            itemView.setOnLongClickListener {
                currentColor?.let { onLongClick?.invoke() }
                true
            }
        }

        fun bind(color: String, position: Int) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each item must be a valid color string such as #RRGGBB.
            this.currentColor = Color.parseColor(color)
            colorSample.setBackgroundColor(currentColor!!)
            colorSample.contentDescription = colorFactory.buildFromColor(currentColor ?: Color.WHITE).hex

            // The last sample takes the rounding remainder so the samples fill the whole parent width
            if(position == itemCount-1){
                // With 1000 px and 3 items this gives 1000 - 333 * 2 = 334 px.
                itemView.layoutParams.width = parentWidth - parentWidth / itemCount * (itemCount - 1)
                itemView.requestLayout()
            }
        }

    }
}
