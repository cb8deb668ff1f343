/*
 * Tells a RecyclerView which edited color entries are the same item and what changed in them.
 * Items are matched by position only and contents by six fields. A changed item yields a Bundle
 * payload holding just the fields that differ, keyed by field name, so a binder can update part of
 * a row.
 */
package pl.torvitec.colorharmony.ui.common

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil

object ColorSamplePaletteEditDiffCallback : DiffUtil.ItemCallback<OrderedColor>() {
    override fun areItemsTheSame(oldItem: OrderedColor, newItem: OrderedColor): Boolean = oldItem.position == newItem.position
    override fun areContentsTheSame(oldItem: OrderedColor, newItem: OrderedColor): Boolean = oldItem.color == newItem.color &&
        oldItem.selected == newItem.selected &&
        oldItem.checked == newItem.checked &&
        oldItem.canCheck == newItem.canCheck &&
        oldItem.colorDetailsDisabled == newItem.colorDetailsDisabled &&
        oldItem.lastColor == newItem.lastColor

    /**
     * DiffUtil calls this only for items that match by position but differ in content; for
     * example, if only selected went from false to true, the bundle holds just "selected" = true.
     */
    override fun getChangePayload(oldItem: OrderedColor, newItem: OrderedColor): Any? {
        val bundle = Bundle()
        if (oldItem.color != newItem.color)
            bundle.putString("color", newItem.color)
        if (oldItem.selected != newItem.selected)
            bundle.putBoolean("selected", newItem.selected)
        if (oldItem.checked != newItem.checked)
            bundle.putBoolean("checked", newItem.checked)
        if (oldItem.canCheck != newItem.canCheck)
            bundle.putBoolean("canCheck", newItem.canCheck)
        if (oldItem.colorDetailsDisabled != newItem.colorDetailsDisabled)
            bundle.putBoolean("colorDetailsDisabled", newItem.colorDetailsDisabled)
        if (oldItem.lastColor != newItem.lastColor)
            bundle.putBoolean("lastColor", newItem.lastColor)

        return bundle
    }
}
