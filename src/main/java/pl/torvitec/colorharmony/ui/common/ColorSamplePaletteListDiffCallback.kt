package pl.torvitec.colorharmony.ui.common

import androidx.recyclerview.widget.DiffUtil

/**
 * Colour samples of a palette row are hex strings; equal strings are the same sample.
 */
object ColorSamplePaletteListDiffCallback : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
}
