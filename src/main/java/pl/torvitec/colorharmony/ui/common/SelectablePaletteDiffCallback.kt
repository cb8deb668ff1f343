/*
 * Tells the palette list's DiffUtil how to compare SelectablePalette entries: rows match only when
 * the two entries are equal under ==, and matching rows keep their contents only when palette id,
 * colors, name, favourite flag and selection state all agree.
 */
package pl.torvitec.colorharmony.ui.common

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import pl.torvitec.colorharmony.ui.collections.create.SelectablePalette

object SelectablePaletteDiffCallback :
        DiffUtil.ItemCallback<SelectablePalette>() {
    override fun areItemsTheSame(oldItem: SelectablePalette, newItem: SelectablePalette): Boolean =
            oldItem == newItem

    /**
     * DiffUtil calls this only after areItemsTheSame returned true, and a difference in any one of
     * these five values makes it rebind that row.
     */
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: SelectablePalette, newItem: SelectablePalette): Boolean =
            oldItem.palette.id == newItem.palette.id
                    && oldItem.palette.colors == newItem.palette.colors
                    && oldItem.palette.name == newItem.palette.name
                    && oldItem.palette.favourite == newItem.palette.favourite
                    && oldItem.selected == newItem.selected
}
