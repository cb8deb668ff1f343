/*
 * Tells the list differ that no two colors are the same item or have equal contents, so each
 * submitted list rebinds all rows.
 */
package pl.torvitec.colorharmony.ui.aco

import androidx.recyclerview.widget.DiffUtil

import pl.torvitec.colorharmony.colors.domain.NamedColor

object AcoColorSampleDiffCallback : DiffUtil.ItemCallback<NamedColor>() {
    override fun areItemsTheSame(oldItem: NamedColor, newItem: NamedColor): Boolean = false

    override fun areContentsTheSame(oldItem: NamedColor, newItem: NamedColor): Boolean = false

}
