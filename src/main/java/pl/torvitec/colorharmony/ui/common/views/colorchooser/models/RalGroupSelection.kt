/*
 * Holds one RAL group's display data plus its colors, each carrying a selection flag.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser.models

data class RalGroupSelection(
    val color: Int,
    val code: String,
    val name: String,
    var colors: List<RalColorSelection>
)
