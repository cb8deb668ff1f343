/*
 * Pairs a RalColor with a mutable flag for whether the chooser has it selected.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser.models

import pl.torvitec.colorharmony.colors.domain.RalColor

data class RalColorSelection(
    val ralColor: RalColor,
    var selected: Boolean
)
