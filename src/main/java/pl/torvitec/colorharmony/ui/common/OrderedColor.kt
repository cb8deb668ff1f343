/*
 * Mutable entry for an editable color list, identified by its fixed position.
 */
package pl.torvitec.colorharmony.ui.common

class OrderedColor(
    var color: String,
    val position: Int,
    var selected: Boolean,
    var checked: Boolean,
    var canCheck: Boolean,
    val colorDetailsDisabled: Boolean,
    val lastColor: Boolean
)
