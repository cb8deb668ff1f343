package pl.torvitec.colorharmony.ui.advanced

import androidx.recyclerview.widget.DiffUtil

import pl.torvitec.colorharmony.ui.common.SelectableColor

/**
 * A matching colour is the same item when its colour matches; it is redrawn when it is checked or
 * unchecked, or can no longer be checked.
 */
object AdvancedMatchingColorSampleDiffCallback : DiffUtil.ItemCallback<SelectableColor>() {
    override fun areItemsTheSame(oldItem: SelectableColor, newItem: SelectableColor): Boolean = oldItem.color == newItem.color

    override fun areContentsTheSame(oldItem: SelectableColor, newItem: SelectableColor): Boolean =
        oldItem.checked == newItem.checked && oldItem.canCheck == newItem.canCheck
}
