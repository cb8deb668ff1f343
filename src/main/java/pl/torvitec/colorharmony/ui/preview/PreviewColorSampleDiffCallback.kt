package pl.torvitec.colorharmony.ui.preview

import androidx.recyclerview.widget.DiffUtil

import pl.torvitec.colorharmony.colors.domain.AdvancedColor

/**
 * A previewed colour is the same item when its uuid matches; it is redrawn when its colour or
 * name changed.
 */
object PreviewColorSampleDiffCallback : DiffUtil.ItemCallback<AdvancedColor>() {
    override fun areItemsTheSame(oldItem: AdvancedColor, newItem: AdvancedColor): Boolean = oldItem.uuid == newItem.uuid

    override fun areContentsTheSame(oldItem: AdvancedColor, newItem: AdvancedColor): Boolean =
        oldItem.hex == newItem.hex && oldItem.name == newItem.name
}
