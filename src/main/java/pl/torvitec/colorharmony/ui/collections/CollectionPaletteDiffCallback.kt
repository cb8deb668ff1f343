package pl.torvitec.colorharmony.ui.collections

import androidx.recyclerview.widget.DiffUtil

import pl.torvitec.colorharmony.data.PaletteDto

/**
 * A palette of a collection is the same item when its id matches; the row changes with its name,
 * colours or favourite flag.
 */
object CollectionPaletteDiffCallback : DiffUtil.ItemCallback<PaletteDto>() {
    override fun areItemsTheSame(oldItem: PaletteDto, newItem: PaletteDto): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: PaletteDto, newItem: PaletteDto): Boolean =
        oldItem.name == newItem.name
                && oldItem.favourite == newItem.favourite
                && oldItem.colors.map { it.color } == newItem.colors.map { it.color }
}
