/*
 * Shows each palette of one collection as a row whose nested horizontal list displays that
 * palette's color samples. onCreateViewHolder inflates the row and gives the holder the adapter's
 * context, click callback and collection. onBindViewHolder passes the palette at the position to
 * bind, which builds a fresh sample adapter each time. Tapping any sample reports the whole
 * collection, not the palette.
 */
package pl.torvitec.colorharmony.ui.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.data.CollectionDto
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.colorharmony.ui.common.ColorSamplePaletteListAdapter
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class CollectionPalettesAdapter(
        private val context: Context,
        private val onClick: (CollectionDto) -> Unit,
        private val collection: CollectionDto
) : ListAdapter<PaletteDto, CollectionPalettesAdapter.CollectionPaletteViewHolder>(CollectionPaletteDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionPaletteViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_collection_palette_sample, parent, false)
        return CollectionPaletteViewHolder(context, layout, onClick, collection)
    }

    override fun onBindViewHolder(holder: CollectionPaletteViewHolder, position: Int) {
        val palette = getItem(position)
        holder.bind(palette, context)
    }

    class CollectionPaletteViewHolder(
            override val context: Context,
            itemView: View,
            val onClick: (CollectionDto) -> Unit,
            val collection: CollectionDto
    ) : RecyclerView.ViewHolder(itemView), AndroidContextAware {

        private val colorSamples: RecyclerView = itemView.findViewById(R.id.color_samples)
        private var currentPalette: PaletteDto? = null
        /**
         * Obtained through Delegates.instances(); only used for palettes in Mode.RAL.
         */
        private val colorFactory: ColorFactory by Delegates.instances()

        fun bind(palette: PaletteDto, context: Context) {
            currentPalette = palette
            // A new inner adapter is made on every bind, so a recycled row never keeps samples
            // from its previous palette. Its click callback ignores which sample was tapped and
            // reports this holder's collection.
            val colorSamplePaletteListAdapter = ColorSamplePaletteListAdapter(context) { onClick.invoke(collection) }
            colorSamples.also {
                it.adapter = colorSamplePaletteListAdapter
                it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
            // For Mode.RAL palettes each stored hex is rebuilt through the color factory, and the
            // hex of its ral value is shown. Every other mode shows the stored hex strings
            // unchanged.
            if (palette.mode == Mode.RAL) {
                colorSamplePaletteListAdapter.submitList(currentPalette!!.colors.map { colorFactory.buildFromHex(it.color).ral.hex })
            } else {
                colorSamplePaletteListAdapter.submitList(currentPalette!!.colors.map { it.color })
            }
        }
    }
}
