package pl.torvitec.colorharmony.ui.common.views.colorchooser.adapters

import androidx.recyclerview.widget.DiffUtil
import pl.torvitec.colorharmony.ui.common.views.colorchooser.models.RalColorSelection

// Items are never treated as equal, so every submitted list rebinds all rows
object RalColorSelectionDiffCallback : DiffUtil.ItemCallback<RalColorSelection>() {
    /**
     * Delegates to the content check, so no two items count as the same row. Every submit reports
     * all old rows removed and all new rows inserted.
     */
    override fun areItemsTheSame(oldItem: RalColorSelection, newItem: RalColorSelection): Boolean {
        return areContentsTheSame(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: RalColorSelection, newItem: RalColorSelection): Boolean {
        // No field of the items is compared.
        return false
    }
}
