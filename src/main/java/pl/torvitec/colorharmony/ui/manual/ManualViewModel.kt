/*
 * Holds the color list being edited by hand, a reorder flag and a silent-move flag, on top of the
 * selected index inherited from PaletteEditViewModel. Each list edit copies the current list,
 * changes the copy and assigns it back, so observers receive a new list. Moves and removals also
 * adjust the selected index so it keeps pointing at the same color where possible. List edits do
 * nothing while the list LiveData holds null.
 */
package pl.torvitec.colorharmony.ui.manual

import androidx.lifecycle.MutableLiveData
import pl.torvitec.colorharmony.colors.domain.Color
import pl.torvitec.colorharmony.data.DataSource
import pl.torvitec.colorharmony.ui.common.viewmodels.PaletteEditViewModel
import kotlin.math.max

class ManualViewModel(val dataSource: DataSource, selectedColor: Int) :
    PaletteEditViewModel(dataSource, selectedColor) {
    private val currentColors = MutableLiveData(listOf<Color>())
    private val reorderActive = MutableLiveData(false)
    private val isMovingSilently = MutableLiveData(false)

    fun getCurrentColors(): MutableLiveData<List<Color>> = currentColors
    fun getReorderActive(): MutableLiveData<Boolean> = reorderActive
    fun isMovingSilently(): MutableLiveData<Boolean> = isMovingSilently

    fun addColor(color: Color) {
        currentColors.value?.let {
            val colors = it.toMutableList()
            colors.add(color)
            currentColors.value = colors
        }
    }

    fun addColors(colors: List<Color>) {
        currentColors.value?.let {
            val list = it.toMutableList()
            list.addAll(colors)
            currentColors.value = list
        }
    }

    /**
     * Replaces the color at the selected index. Unlike the other edits, it publishes with
     * postValue, so the new list arrives later. An empty list is posted back unchanged.
     */
    fun updateColor(color: Color) {
        currentColors.value?.let {
            val colors = it.toMutableList()
            if (colors.size > 0) {
                selectedColor.value?.let {
                    colors[it] = color
                }
            }
            currentColors.postValue(colors)
        }
    }

    /**
     * Also makes position the selected index before writing the color at it.
     */
    fun updateColor(color: Color, position: Int) {
        currentColors.value?.let {
            val colors = it.toMutableList()
            selectedColor.value = position
            colors[position] = color
            currentColors.value = colors
        }
    }

    fun moveColor(from: Int, to: Int) {
        currentColors.value?.let {
            val colors = it.toMutableList()
            val item = colors.removeAt(from)
            colors.add(to, item)
            currentColors.value = colors

            // Keeps the selection on the same color. Moving 4 to 1 with 2 selected shifts the
            // selection to 3. Moving 1 to 4 with 3 selected shifts it to 2. Moving the selected
            // color itself makes "to" the selection. Other cases leave it alone.
            var selected = selectedColor.value!!

            when {
                from == selected -> {
                    selectedColor.value = to
                }
                to <= selected && selected < from -> {
                    selected++
                    selectedColor.value = selected
                }
                from + 1 <= selected && selected <= to -> {
                    selected--
                    selectedColor.value = selected
                }
            }
        }
    }

    fun removeColor(position: Int) {
        currentColors.value?.let {
            val colors = it.toMutableList()
            colors.removeAt(position)
            currentColors.value = colors

            // Removing an item before the selection shifts it down one. Removing the selected item
            // selects its predecessor, clamped at 0, so removing 0 while 0 is selected keeps 0.
            val selected = selectedColor.value!!
            if (position < selected) {
                selectedColor.value = selected - 1
            } else if (position == selected) {
                selectedColor.value = max(0, position - 1)
            }
        }
    }

    fun removeColors() {
        currentColors.value?.let {
            val colors = it.toMutableList()
            // Empties the list but leaves the selected index as it was.
            colors.removeAll { true }
            currentColors.value = colors
        }
    }

    fun selectColor(position: Int) {
        selectedColor.value = position
    }

    fun setReorderActive(reorderActive: Boolean) {
        this.reorderActive.value = reorderActive
    }

    // No color counts as selected while reordering
    fun selectedColorUnlessReordering(): Int {
        // Both !! rely on the LiveData holding values; reorderActive starts as false.
        return if (reorderActive.value!!) -1 else selectedColor.value!!
    }
}
