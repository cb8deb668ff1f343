package pl.torvitec.colorharmony.ui.collections

import androidx.recyclerview.widget.DiffUtil

import pl.torvitec.colorharmony.data.CollectionDto

/**
 * Collections are the same item when their ids match; the row changes with the name or the
 * palettes it holds.
 */
object CollectionDiffCallback : DiffUtil.ItemCallback<CollectionDto>() {
    override fun areItemsTheSame(oldItem: CollectionDto, newItem: CollectionDto): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: CollectionDto, newItem: CollectionDto): Boolean =
        oldItem.name == newItem.name
                && oldItem.palettes.map { palette -> palette.colors.map { it.color } } ==
                newItem.palettes.map { palette -> palette.colors.map { it.color } }
}
