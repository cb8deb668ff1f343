/*
 * Tells the algorithm list's ListAdapter that two rows are the same algorithm when their enum
 * ordinals match, and that a row needs rebinding when its selection flag differs.
 */
package pl.torvitec.colorharmony.ui.color

import androidx.recyclerview.widget.DiffUtil

object AlgorithmDiffCallback : DiffUtil.ItemCallback<AlgorithmSelection>() {
    override fun areItemsTheSame(oldItem: AlgorithmSelection, newItem: AlgorithmSelection): Boolean =
        oldItem.algorithm.ordinal == newItem.algorithm.ordinal

    override fun areContentsTheSame(oldItem: AlgorithmSelection, newItem: AlgorithmSelection): Boolean =
        oldItem.algorithm.ordinal == newItem.algorithm.ordinal && oldItem.selected == newItem.selected
}
