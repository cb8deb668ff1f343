/*
 * DiffUtil rules for advanced color samples, telling the list which rows are the same entry and
 * which need redrawing.
 */
package pl.torvitec.colorharmony.ui.advanced

import androidx.recyclerview.widget.DiffUtil

object AdvancedColorSampleDiffCallback : DiffUtil.ItemCallback<AdvancedOrderedColor>() {
    /**
     * Two rows count as the same entry when either their uuid or their hex matches.
     */
    override fun areItemsTheSame(oldItem: AdvancedOrderedColor, newItem: AdvancedOrderedColor) =
        oldItem.advancedColor.uuid == newItem.advancedColor.uuid ||
                oldItem.advancedColor.hex == newItem.advancedColor.hex

    /**
     * Position is not compared, so a reorder alone does not redraw a row.
     */
    override fun areContentsTheSame(
        oldItem: AdvancedOrderedColor,
        newItem: AdvancedOrderedColor
    ) = oldItem.advancedColor.color.hex == newItem.advancedColor.color.hex &&
            oldItem.advancedColor.name == newItem.advancedColor.name &&
            oldItem.colorDetailsDisabled == newItem.colorDetailsDisabled && oldItem.advancedColor.mode == newItem.advancedColor.mode
}
