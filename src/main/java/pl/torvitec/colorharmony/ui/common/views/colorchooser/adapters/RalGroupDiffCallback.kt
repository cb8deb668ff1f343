package pl.torvitec.colorharmony.ui.common.views.colorchooser.adapters

import androidx.recyclerview.widget.DiffUtil
import pl.torvitec.colorharmony.ui.common.views.colorchooser.models.RalGroupSelection

// Items are never treated as equal, so every submitted list rebinds all rows
object RalGroupDiffCallback : DiffUtil.ItemCallback<RalGroupSelection>() {
    /**
     * Delegates to the content check, so every submit removes all old rows and inserts all new
     * ones.
     */
    override fun areItemsTheSame(oldItem: RalGroupSelection, newItem: RalGroupSelection): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: RalGroupSelection, newItem: RalGroupSelection): Boolean {
        // No field of the groups is compared.
        return false
    }
}
