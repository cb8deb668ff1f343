package pl.torvitec.colorharmony.ui.common

import androidx.recyclerview.widget.DiffUtil

import pl.torvitec.colorharmony.data.PaletteDto

/**
 * Palettes are the same item when their ids match; a rebind is needed when what the row shows
 * (name, colours, favourite, preview images) changed.
 */
object PaletteDiffCallback : DiffUtil.ItemCallback<PaletteDto>() {
    override fun areItemsTheSame(oldItem: PaletteDto, newItem: PaletteDto): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: PaletteDto, newItem: PaletteDto): Boolean =
        oldItem.name == newItem.name
                && oldItem.favourite == newItem.favourite
                && oldItem.colors.map { it.color } == newItem.colors.map { it.color }
                && oldItem.images.map { it.id to it.updatedAt } == newItem.images.map { it.id to it.updatedAt }
}
