package pl.torvitec.colorharmony.ui.advanced

import pl.torvitec.colorharmony.colors.domain.AdvancedColor

/**
 * Model class listing current colors used by adapter.
 */
class AdvancedOrderedColor(
    var advancedColor: AdvancedColor,
    val position: Int,
    val colorDetailsDisabled: Boolean
)
