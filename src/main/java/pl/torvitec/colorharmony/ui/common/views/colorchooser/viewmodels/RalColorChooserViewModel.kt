/*
 * Builds a selectable copy of every RAL group from the helper, with all colors unselected, and
 * exposes it as LiveData. Selecting a color flips flags on the shared RalColorSelection objects
 * and then republishes the list so observers see the change.
 */
package pl.torvitec.colorharmony.ui.common.views.colorchooser.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pl.torvitec.colorharmony.colors.domain.RalColor
import pl.torvitec.colorharmony.colors.domain.RalGroup
import pl.torvitec.colorharmony.colors.helpers.RalColorHelper
import pl.torvitec.colorharmony.ui.common.views.colorchooser.models.RalColorSelection
import pl.torvitec.colorharmony.ui.common.views.colorchooser.models.RalGroupSelection

class RalColorChooserViewModel(
    val ralColorHelper: RalColorHelper
) : ViewModel() {

    val ralGroups: MutableLiveData<List<RalGroupSelection>> =
        MutableLiveData(
            ralColorHelper.ralGroups.map { ralGroup: RalGroup ->
                RalGroupSelection(
                    ralGroup.color,
                    ralGroup.code,
                    ralGroup.name,
                    ralGroup.colors.map { ralColor: RalColor ->
                        RalColorSelection(
                            ralColor,
                            false
                        )
                    }
                )
            }
        )

    // Clears the current selection and marks the color with the same code as selected
    fun selectColor(ralColor: RalColor) {
        // The copy is shallow, so the flag changes below mutate the same objects observers already
        // hold; the !! throws if the value was set to null.
        val ralGroups = ralGroups.value!!.toMutableList()
        // Only the first selected color found is cleared, which is enough while at most one color
        // is ever selected.
        ralGroups.find { group -> group.colors.any { it.selected } }?.colors?.find { it.selected }?.selected = false
        // Colors match by code, not by identity; the !! throws if no group contains that code.
        ralGroups.find { group ->
            group.colors.any { it.ralColor.code == ralColor.code }
        }!!.colors.find {
            it.ralColor.code == ralColor.code
        }?.selected = true
        // Assigning through the value setter notifies observers and must happen on the main
        // thread.
        this.ralGroups.value = ralGroups
    }
}
