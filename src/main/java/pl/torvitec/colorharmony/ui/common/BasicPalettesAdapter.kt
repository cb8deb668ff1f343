/*
 * Binds a list of saved palettes into rows that show a name, a favourite toggle and a horizontal
 * strip of color samples. The outer adapter inflates each row and hands it the three callbacks. On
 * bind, each holder builds a nested ColorSamplePaletteListAdapter for its strip and submits hex
 * strings to it, converting them to their RAL hex first when the palette is in RAL mode. The
 * palette a click reports is read from the holder's currentPalette at the moment of the click.
 */
package pl.torvitec.colorharmony.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import pl.torvitec.colorharmony.R
import pl.torvitec.colorharmony.colors.domain.factories.ColorFactory
import pl.torvitec.colorharmony.colors.enumerations.Mode
import pl.torvitec.colorharmony.data.PaletteDto
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.kotlin.Delegates

class BasicPalettesAdapter(
    private val context: Context,
    private val onFavouriteClick: (PaletteDto) -> Unit,
    private val onClick: (PaletteDto) -> Unit,
    private val onLongClick: (PaletteDto) -> Unit
) : ListAdapter<PaletteDto, BasicPalettesAdapter.PaletteViewHolder>(PaletteDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaletteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_palette, parent, false)
        // Every holder gets the same three callbacks; which palette they receive is decided per
        // bind, not here.
        return PaletteViewHolder(context, view, onFavouriteClick, onClick, onLongClick)
    }

    override fun onBindViewHolder(holder: PaletteViewHolder, position: Int) {
        val palette = getItem(position)
        holder.bind(palette, context)
    }

    class PaletteViewHolder(
        override val context: Context,
        itemView: View,
        val onFavouriteClick: (PaletteDto) -> Unit,
        val onClick: (PaletteDto) -> Unit,
        val onLongClick: (PaletteDto) -> Unit
    ) : RecyclerView.ViewHolder(itemView),
        AndroidContextAware {

        private val paletteName: TextView = itemView.findViewById(R.id.palette_name)

        private val colorSamples: RecyclerView = itemView.findViewById(R.id.color_samples)

        var favouriteIcon: ImageView = itemView.findViewById(R.id.favourite_icon)

        var currentPalette: PaletteDto? = null
        var isFavourite: Boolean = false

        private val colorFactory: ColorFactory by Delegates.instances()

        /**
         * Listeners are set once per holder and read currentPalette when fired, so a recycled
         * holder reports its latest bound palette and clicks before the first bind do nothing.
         */
        init {
            itemView.setOnClickListener {
                currentPalette?.let { onClick.invoke(it) }
            }
            itemView.setOnLongClickListener {
                currentPalette?.let { onLongClick.invoke(it) }
                // Returning true consumes the long press so it is not also handled as a click.
                true
            }
            favouriteIcon.setOnClickListener {
                currentPalette?.let { onFavouriteClick.invoke(it) }
            }
        }

        fun bind(palette: PaletteDto, context: Context) {
            this.currentPalette = palette
            this.isFavourite = palette.favourite
            paletteName.text = palette.name

            // A fresh nested adapter is built on every bind, and tapping or long-pressing any
            // swatch forwards this palette to the row callbacks, so it acts like tapping the row.
            val colorSamplePaletteListAdapter = ColorSamplePaletteListAdapter(
                context,
                { onClick.invoke(palette) },
                { onLongClick.invoke(palette) }
            )

            colorSamples.adapter = colorSamplePaletteListAdapter
            colorSamples.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            favouriteIcon.visibility = View.VISIBLE
            if (palette.favourite) {
                favouriteIcon.setImageResource(R.drawable.ic_favourite)
                favouriteIcon.contentDescription = context.getString(R.string.remove_from_favourites_content_description)
            } else {
                favouriteIcon.setImageResource(R.drawable.ic_not_favourite)
                favouriteIcon.contentDescription = context.getString(R.string.add_to_favourites_content_description)
            }

            // In RAL mode each stored hex is run through the factory and replaced by the hex of
            // its ral color, so the strip shows those shades rather than the stored values.
            if(palette.mode == Mode.RAL){
                colorSamplePaletteListAdapter.submitList(currentPalette!!.colors.map { colorFactory.buildFromHex(it.color).ral.hex })
            } else {
                colorSamplePaletteListAdapter.submitList(currentPalette!!.colors.map { it.color })
            }

        }
    }
}
